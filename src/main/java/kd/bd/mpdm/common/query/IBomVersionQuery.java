/*
 * Declares how a material's BOM version id is found in an org, optionally under a version rule.
 */
package kd.bd.mpdm.common.query;

/**
 * BOM版本查询
 */
public interface IBomVersionQuery {

    String getSelectProperties();

    String getKeyEntityID();

    Long getBomVersionByMaterial(Long orgID, Long materialID);

    Long getBomVersionByMaterial(Long orgID, Long materialID, Long versionRuleId);
}
