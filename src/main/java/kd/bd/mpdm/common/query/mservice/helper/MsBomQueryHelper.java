/*
 * Forwards BOM queries to the MsBomQueryService of the "mmc"/"pdm" application through
 * DispatchServiceHelper.invokeBizService, casting the untyped result to the expected type. Only
 * getBomDataBySelectPropertirs reads the pdm_mftbom entity locally through
 * BusinessDataServiceHelper.loadFromCache. The class keeps no state; each Object[] must list
 * arguments in the order the remote method expects.
 */
package kd.bd.mpdm.common.query.mservice.helper;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

public class MsBomQueryHelper {

    /**
     * The generic cast is unchecked, so a remote result of another shape only fails with
     * ClassCastException where the caller reads the map.
     */
    public static Map<Object, DynamicObject> getDataCacheBySet(Set<Object> idSet) {
        return (Map<Object, DynamicObject>) DispatchServiceHelper.invokeBizService("mmc", "pdm",
                "MsBomQueryService", "queryBomCacheBySet", new Object[] { idSet });
    }

    @SdkDeprecated
    public static DynamicObject getDataCacheByID(Object id) {
        return (DynamicObject) DispatchServiceHelper.invokeBizService("mmc", "pdm",
                "MsBomQueryService", "queryBomCacheById", new Object[] { id });
    }

    /**
     * Seven-argument form of queryBomCacheByMaterial. The two deprecated overloads below call the
     * same remote method name and differ only by also passing auxproperty, then configuredcodeID.
     */
    public static DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion,
            Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr) {
        return (DynamicObject) DispatchServiceHelper.invokeBizService("mmc", "pdm", "MsBomQueryService",
                "queryBomCacheByMaterial", new Object[] { material, orgID, manuversion, bomTypeIDSet, expendbomtime,
                        selectProperties, orderByStr });

    }

    /**
     * Looks up BOM entry rows by entry id, returning them keyed by Long.
     */
    public static Map<Long, DynamicObject> getBomEntryFromCache(Set<Long> bomentryIDSet) {
        return (Map<Long, DynamicObject>) DispatchServiceHelper.invokeBizService("mmc", "pdm",
                "MsBomQueryService", "queryBomEntryBySet", new Object[] { bomentryIDSet });
    }
    
    @Deprecated
    public static DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion,
            Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr, DynamicObject auxproperty) {
        return (DynamicObject) DispatchServiceHelper.invokeBizService("mmc", "pdm", "MsBomQueryService",
                "queryBomCacheByMaterial", new Object[] { material, orgID, manuversion, bomTypeIDSet, expendbomtime,
                        selectProperties, orderByStr, auxproperty });
    }
    
    @Deprecated
    public static DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion,
            Set<Long> bomTypeIDSet, Date expendbomtime, String selectProperties, String orderByStr, DynamicObject auxproperty, Long configuredcodeID) {
        return (DynamicObject) DispatchServiceHelper.invokeBizService("mmc", "pdm", "MsBomQueryService",
                "queryBomCacheByMaterial", new Object[] { material, orgID, manuversion, bomTypeIDSet, expendbomtime,
                        selectProperties, orderByStr, auxproperty, configuredcodeID });
    }
    

    /**
     * Reads pdm_mftbom locally with the caller's select list. There is no empty-set check here, so
     * a null or empty idSet goes straight into the "in" filter.
     */
    public static Map<Object, DynamicObject> getBomDataBySelectPropertirs(Set<Object> idSet, String sp) {
        QFilter qfilter = new QFilter("id", "in", idSet);
        return BusinessDataServiceHelper.loadFromCache("pdm_mftbom", sp, new QFilter[] { qfilter });
    }

    public static DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion,
            Set<Long> bomTypeIDSet, DynamicObject auxproperty, Long configuredcodeID, DynamicObject requireType,
            DynamicObject wbs, DynamicObject project, DynamicObject track, Date date, String selectProperties,
            String orderByString) {
        return MsBomQueryHelper.getBomFromCache(material, orgID, manuversion, bomTypeIDSet, auxproperty,
                configuredcodeID, requireType, wbs, project, track, date, selectProperties, orderByString, 0L);
    }

    public static DynamicObject getBomFromCache(DynamicObject material, Long orgID, DynamicObject manuversion,
            Set<Long> bomTypeIDSet, DynamicObject auxproperty, Long configuredcodeID, DynamicObject requireType,
            DynamicObject wbs, DynamicObject project, DynamicObject track, Date date, String selectProperties,
            String orderByString, Long bomreplaceid) {
        return (DynamicObject) DispatchServiceHelper.invokeBizService("mmc", "pdm", "MsBomQueryService",
                "getBomFromCache", new Object[] { material, orgID, manuversion, bomTypeIDSet, auxproperty,
                        configuredcodeID, requireType, wbs, project, track, date, selectProperties, orderByString,
                        bomreplaceid });
    }

}
