/*
 * Reads material production info in two ways: by master and org through an anonymous subclass of
 * the material plan query, or by primary key straight from the cache.
 */
package kd.bd.mpdm.common.query.helper;

import kd.bd.mpdm.common.query.impl.MaterialPlanQueryImpl;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 物料生产信息查询
 */
public class MaterialMftQueryHelper {

    private static final String ENTITY_MATERIALMFTINFO = "bd_materialmftinfo";

    /**
     * The material plan lookup run on production info: same filters (master, org, enable "1",
     * status "C"), another entity.
     */
    private static final MaterialPlanQueryImpl MFT_QUERY = new MaterialPlanQueryImpl() {
        @Override
        public String getSelectProperties() {
            return "id,masterid,status,enable";
        }

        @Override
        public String getKeyEntityID() {
            return ENTITY_MATERIALMFTINFO;
        }
    };

    /**
     * Production info of a material master that the org may use, or that matches orgFilter when
     * one is given. Null for a null or 0 master id, or when none is enabled and audited.
     */
    public static DynamicObject getDataCacheByMaterialID(Long masterId, Long orgId, QFilter orgFilter) {
        // Delegates to MFT_QUERY, so the lookup reads bd_materialmftinfo with the fields selected
        // above.
        return MFT_QUERY.getDataCacheByMaterialID(masterId, orgId, orgFilter);
    }

    /**
     * Production info by primary key; null for a null or 0 id or an unknown one.
     */
    public static DynamicObject getDataCacheByID(Object id) {
        // The toString test rejects both the number 0 and the text "0" before any cache call is
        // made.
        if (id == null || "0".equals(id.toString())) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingleFromCache(id, ENTITY_MATERIALMFTINFO);
    }
}
