/*
 * Forwards process-route queries to a service named MsProcessRouteQueryService through
 * DispatchServiceHelper.invokeBizService, casting the untyped results. The id-based lookups and
 * queryProcessRouteCacheByMaterial go to the "pdm" application, while every route-map query goes
 * to "fmm" under the same service name. getRouteDataBySelectPropertirs reads pdm_route locally
 * through the cache.
 */
package kd.bd.mpdm.common.query.mservice.helper;

import com.alibaba.fastjson.JSONArray;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

public class MsProcessRouteQueryHelper {

    /**
     * Batch lookup of cached routes by id, answered by the "pdm" application.
     */
    public static Map<Object, DynamicObject> getDataCacheBySet(Set<Object> idSet) {
        return (Map<Object, DynamicObject>) DispatchServiceHelper.invokeBizService("mmc", "pdm",
                "MsProcessRouteQueryService", "queryProcessRouteCacheBySet", new Object[] { idSet });
    }

    public static DynamicObject getDataCacheByID(Object id) {
        return (DynamicObject) DispatchServiceHelper.invokeBizService("mmc", "pdm", "MsProcessRouteQueryService",
                "queryProcessRouteCacheById", new Object[] { id });
    }
    
    @Deprecated
    public static DynamicObject getRouteFromCache(DynamicObject mftmaterial, DynamicObject org) {
        return (DynamicObject) DispatchServiceHelper.invokeBizService("mmc", "pdm", "MsProcessRouteQueryService",
                "queryProcessRouteCacheByMaterial", new Object[] { mftmaterial, org });
    }

    @Deprecated
    public static Map<Object, DynamicObject> queryRouteMapFromCache(DynamicObject mftmaterial, DynamicObject org,
            String selectProperties) {

        return (Map<Object, DynamicObject>) DispatchServiceHelper.invokeBizService("mmc", "fmm",
                "MsProcessRouteQueryService", "queryRouteMapFromCache",
                new Object[] { mftmaterial, org, selectProperties });

    }

    @Deprecated
    public static Map<Long, Map<Long, DynamicObject>> queryRouteMapBatchFromCache(Set<Long> mftMaterialIds,
            DynamicObject org, String selectProperties) {
        return (Map<Long, Map<Long, DynamicObject>>) DispatchServiceHelper.invokeBizService("mmc", "fmm",
                "MsProcessRouteQueryService", "queryRouteMapBatchFromCache",
                new Object[] { mftMaterialIds, org, selectProperties });
    }

    public static Map<Object, DynamicObject> getRouteDataBySelectPropertirs(Set<Object> idSet, String sp) {
        // Returns an immutable empty map for a null or empty id set instead of querying pdm_route.
        if (idSet == null || idSet.isEmpty()) {
            return Collections.emptyMap();
        }
        QFilter qfilter = new QFilter("id", "in", idSet);
        return BusinessDataServiceHelper.loadFromCache("pdm_route", sp, new QFilter[] { qfilter });
    }

    public static Map<Object, DynamicObject> queryRouteMapFromCache(DynamicObject mftmaterial, DynamicObject org,
            DynamicObject manuversion, DynamicObject auxproperty, DynamicObject requireType, DynamicObject wbs,
            DynamicObject project, DynamicObject track, String selectProperties) {

        return (Map<Object, DynamicObject>) DispatchServiceHelper.invokeBizService("mmc", "fmm",
                "MsProcessRouteQueryService", "queryProcessRouteMap", new Object[] { mftmaterial, org, manuversion,
                        auxproperty, requireType, wbs, project, track, selectProperties });

    }
    /**
     * Sends the JSONArray of material descriptions unchanged to queryProcessRouteMapBatch; results
     * come back grouped under String keys, each holding a route map.
     */
    public static Map<String, Map<Object, DynamicObject>> queryRouteMapFromCache(JSONArray matsinfo, String selectProperties) {

        return (Map<String, Map<Object, DynamicObject>>) DispatchServiceHelper.invokeBizService("mmc", "fmm",
                "MsProcessRouteQueryService", "queryProcessRouteMapBatch", new Object[] { matsinfo, selectProperties });

    }

}
