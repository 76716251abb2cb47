/*
 * Static lookups on the organization and permission services: the base currency of an org's
 * related accounting org, the first org where a user passes a permission check, a purchase org
 * reached from a given org, and the orgs permitted for an entity with a default chosen among them.
 * Several methods try the narrowest answer first and fall back to the first element of a wider
 * list when it yields nothing. No state is kept between calls; the default-org lookup reads the
 * current org from RequestContext.
 */
package kd.bd.mpdm.common.mftorder.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bd.mpdm.common.utils.CommonUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.collections4.CollectionUtils;

@SdkDeprecated
public class OrgHelper {

    private final static String KEY_BD_CURRENCY = "bd_currency";

    /**
     * Returns null for a null org, when no related org comes back, or when the accounting info map
     * is empty; otherwise loads the bd_currency record whose id is the map's baseCurrencyID.
     */
    public static DynamicObject getCurrency(final Long orgId) {
        if (orgId == null) {
            return null;
        }
        // 获取组织对应的核算组织，取其本位币
        final List<Long> idList = OrgUnitServiceHelper.getFromOrgs("05", orgId, "10");
        DynamicObject settlecurrency = null;
        if (idList != null && idList.size() > 0) {
            final Map mapCur = BaseDataServiceHelper.getBaseAccountingInfo(idList.get(0));
            Object curId = null;
            if (mapCur != null && mapCur.size() != 0) {
                curId = mapCur.get("baseCurrencyID");
                settlecurrency = BusinessDataServiceHelper.loadSingle(curId, OrgHelper.KEY_BD_CURRENCY);
            }
        }
        return settlecurrency;
    }

    /**
     * Tries orgId first, but only when it has the '04' org function and checkPermission returns 1
     * there; otherwise walks the user's permitted orgs filtered to that duty and returns the first
     * that returns 1, or null if none does.
     */
    public static Long getMftOrgByUserOrg(final Long userId, final Long orgId, final String entityNum, final String appid) {
        int hasPermissin = -1;
        // 加入当前业务组织判断
        if (OrgUnitServiceHelper.checkOrgFunction(orgId, "04")) {
            hasPermissin = PermissionServiceHelper.checkPermission(userId, orgId, "04", appid, entityNum,
                    "47150e89000000ac");
            if (hasPermissin == 1) {
                return orgId;
            }
        }

        final List<Long> permOrgIds = PermissionServiceHelper.getUserHasPermOrgs(userId).getHasPermOrgs();
        // List order decides which org wins when several pass the check.
        final List<Long> permProduceOrgIds = OrgUnitServiceHelper.filterOrgDuty(permOrgIds, "04");
        // 权限中生产组织
        if (permProduceOrgIds.size() > 0) {

            for (final Long produceOrgId : permProduceOrgIds) {
                hasPermissin = PermissionServiceHelper.checkPermission(userId, produceOrgId, "04", appid, entityNum,
                        "47150e89000000ac");
                if (hasPermissin == 1) {
                    return produceOrgId;
                }
            }
        }
        return null;
    }

    //以交货库存组织为参数，获取此组织下采购组织
    public static long getPurchaseOrg(final long oprOrgId) {
        // Takes the first related org if there is one; otherwise falls back to the first of all
        // '02' orgs, which need not relate to oprOrgId at all.
        final List<Long> allToOrg = OrgUnitServiceHelper.getAllToOrg("", "02", oprOrgId, true);
        if (CollectionUtils.isNotEmpty(allToOrg)) {
            return allToOrg.get(0);
        } else {
            final List<Long> orgIds = OrgUnitServiceHelper.getAllOrg("02");
            return orgIds.get(0);
        }
    }

    @SdkDeprecated
    public static List<Long> getHasPermissionOrg(final String entityName, final String orgViewType) {
        final List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName,
                orgViewType);
        if (CommonUtils.isNull(hasPermissionOrgs)) {
            return null;
        }
        final List<Long> orgs = new ArrayList<>(hasPermissionOrgs.size());
        final Iterator<Map<String, String>> iterator = hasPermissionOrgs.iterator();
        while (iterator.hasNext()) {
            final Map<String, String> tempOrg = iterator.next();
            final Long tempOrgId = Long.valueOf(tempOrg.get("id"));
            orgs.add(tempOrgId);
        }
        return orgs;
    }

    /**
     * Prefers the current request's org when it is among the permitted orgs, else the first
     * permitted org. Example: permitted [7, 9] with request org 9 gives 9; with request org 3 it
     * gives 7.
     */
    public static Long getDefaultOrg(final String entityName, final String orgViewType) {
        final long orgId = RequestContext.get().getOrgId();
        final List<Long> orgs = getHasPermissionOrg(entityName, orgViewType);
        if (orgs == null) {
            return null;
        }
        if (orgs.contains(orgId)) {
            return orgId;
        }
        return orgs.get(0);
    }

    /**
     * Resolves in order: orgid itself when its fispurchase property is true, else the default '02'
     * relation toward orgid with includeSelf passed through, else the first business-relation org,
     * else the first org returned for view '02' with includeDisable passed through. An orgid of 0
     * returns null.
     */
    public static DynamicObject getPurchaseOrg(final long orgid, final boolean includeSelf,
                                               final boolean includeDisable) {
        if (orgid == 0) {
            return null;
        }
        Long purchaseOrgid = null;

        // 先根据当前组织判断该组织是否为采购组织
        final List<String> propertyNameList = new ArrayList<>();
        propertyNameList.add("fispurchase");
        final Map<String, Object> orgProperty = OrgUnitServiceHelper.getOrgProperty(orgid, propertyNameList);
        final Boolean fispurchase = (Boolean) orgProperty.get("fispurchase");
        if (fispurchase) {
            purchaseOrgid = orgid;
        } else {
            final OrgRelationParam param = new OrgRelationParam();
            param.setToViewType("02");
            param.setOrgId(orgid);
            param.setDirectViewType("toorg");
            param.setIncludeSelf(includeSelf);
            purchaseOrgid = OrgUnitServiceHelper.getDefaultOrgRelation(param);
            // A result of 0 is read as no default relation, which moves on to the next fallback.
            if (purchaseOrgid == 0) {
                final List<Long> bizRelationOrgIds = OrgUnitServiceHelper.getBizRelationOrgIds(param);
                if (bizRelationOrgIds != null && bizRelationOrgIds.size() > 0) {
                    purchaseOrgid = bizRelationOrgIds.get(0);
                }
            }
            if (purchaseOrgid == 0) {
                final List<Long> orgIds = OrgUnitServiceHelper.getAllOrgByViewNumber("02", includeDisable);
                purchaseOrgid = orgIds.get(0);
            }
        }
        // The object is constructed here, not loaded, and only its id is set.
        final DynamicObject purchaseOrg = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_org"));
        purchaseOrg.set("id", purchaseOrgid);
        return purchaseOrg;
    }

}
