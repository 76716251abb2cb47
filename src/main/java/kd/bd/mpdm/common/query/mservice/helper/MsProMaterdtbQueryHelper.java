/*
 * Passes a BOM id and a route id as an argument array to a remote business-service call and casts
 * the reply to DynamicObject; it does no local checks, so null ids are passed on unchanged.
 */
package kd.bd.mpdm.common.query.mservice.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Static wrapper that dispatches to MsProMaterdtbQueryService in the pdm app of the mmc cloud.
 */
public class MsProMaterdtbQueryHelper {

    /**
     * The process material allocation (pdm_promaterdtb) of a BOM on a route, or null when there is
     * none.
     */
    public static DynamicObject getRoutMaterialDtbFromCache(Long bomId, Long routeId) {
        // The array is positional: the BOM id goes first, then the route id.
        return (DynamicObject) DispatchServiceHelper.invokeBizService("mmc", "pdm", "MsProMaterdtbQueryService",
                "getRoutMaterialDtbFromCache", new Object[] { bomId, routeId });
    }
}
