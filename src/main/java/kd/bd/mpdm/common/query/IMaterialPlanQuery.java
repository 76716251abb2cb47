/*
 * Declares cached lookups of material plan info: by material and org objects, by material id with
 * an optional org filter, or for a set of materials in one org.
 */
package kd.bd.mpdm.common.query;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 物料计划信息查询
 */
public interface IMaterialPlanQuery {

    String getSelectProperties();

    String getKeyEntityID();

    DynamicObject getDataCacheByMaterial(DynamicObject material, DynamicObject mftorg);

    DynamicObject getDataCacheByMaterialID(Long materialID, Long orgID, QFilter orgFilter);

    Map<Object, DynamicObject> getDataCacheByMaterialSet(Set<Long> materialIDSet, Long orgID);
}
