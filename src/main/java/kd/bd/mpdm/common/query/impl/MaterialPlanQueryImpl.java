/*
 * Loads material plan records (mpdm_materialplan) for one material or a set of materials within a
 * manufacturing organization, reading through the platform cache. Each lookup restricts results to
 * enabled records with status "C" that the organization's base-data filter can see. The single
 * lookups return one record, while the batch lookup keys results by material and prefers the
 * record created by the requested organization over one shared from elsewhere.
 */
package kd.bd.mpdm.common.query.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.query.IMaterialPlanQuery;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.mmc.business.query.impl.MmcBizQueryImpl;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class MaterialPlanQueryImpl extends MmcBizQueryImpl implements IMaterialPlanQuery {
    @Override
    public String getSelectProperties() {
        // loadSingleFromCache fetches only these fields, so a field missing here cannot be read
        // from the returned records.
        StringBuilder sf = new StringBuilder(200);
        sf.append("id,");
        sf.append("number,");
        sf.append("createorg,");//物料所属组织
        sf.append("masterid,");//物料
        sf.append("status,");
        sf.append("enable,");
        sf.append("yield,");//产出率
        sf.append("leadtimetype,");//提前期类型
        sf.append("fixedleadtime,");//固定提前期
        sf.append("changeleadtime,");//变动提前期
        sf.append("wastagerate,");//损耗率
        sf.append("wastagerateformula,");//损耗公式
        sf.append("preprocessingtime,");//预处理时间
        sf.append("postprocessingtime,");//后处理时间
        sf.append("changebatch,");//变动批量
        sf.append("materialattr,");//物料属性
        sf.append("supplynetwork");//供应网络

        return sf.toString();
    }

    @Override
    public String getKeyEntityID() {
        return "mpdm_materialplan";
    }

    @Override
    public DynamicObject getDataCacheByMaterial(DynamicObject material, DynamicObject mftorg) {
        QFilter qFilter = new QFilter("masterid", "=", material.getLong("id"));
        qFilter.and(BaseDataServiceHelper.getBaseDataFilter(getKeyEntityID(), mftorg.getLong("id")));
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("status", "=", "C"));
        return loadSingleFromCache(new QFilter[]{qFilter}, getSelectProperties(), getKeyEntityID());
    }

    @Override
    public DynamicObject getDataCacheByMaterialID(Long materialID, Long orgID, QFilter orgFilter) {
        if (materialID == null || (0 == materialID.longValue())) {
            return null;
        }
        if (((orgID == null) || (0 == orgID.longValue())) && (orgFilter == null)) {
            return null;
        }
        QFilter qFilter = new QFilter("masterid", "=", materialID);
        if (orgFilter == null) {
            qFilter.and(BaseDataServiceHelper.getBaseDataFilter(getKeyEntityID(), orgID));
        } else {
            qFilter.and(orgFilter);
        }
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("status", "=", "C"));
        return loadSingleFromCache(new QFilter[]{qFilter}, getSelectProperties(), getKeyEntityID());
    }

    @Override
    public Map<Object, DynamicObject> getDataCacheByMaterialSet(Set<Long> materialIDSet, Long orgID) {
        if (materialIDSet == null || materialIDSet.isEmpty()) return Collections.emptyMap();
        if (orgID == null || (0 == orgID.longValue())) return Collections.emptyMap();

        QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter(getKeyEntityID(), orgID);
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and(new QFilter("masterid", "in", materialIDSet));
        Map<Object, DynamicObject> mpMap = new HashMap<Object, DynamicObject>(16);
        Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache(getKeyEntityID(),
                getSelectProperties(),  new QFilter[]{qFilter});
        //基准物料工厂
        for (DynamicObject obj : loadFromCache.values()) {
            DynamicObject masterid = obj.getDynamicObject("masterid");
            if(masterid != null){
                mpMap.put(masterid.getPkValue(), obj);
            }
        }
        //基准物料组织优先
        for (DynamicObject obj : loadFromCache.values()) {
            DynamicObject masterid = obj.getDynamicObject("masterid");
            DynamicObject createorg = obj.getDynamicObject("createorg");
            if(masterid == null || createorg == null)continue;
            // Comparing string forms lets a Long orgID match a primary key held as another numeric
            // type.
            if(orgID.toString().equals(createorg.getPkValue().toString()))
                mpMap.put(masterid.getPkValue(), obj);
        }
        return mpMap;
    }
}
