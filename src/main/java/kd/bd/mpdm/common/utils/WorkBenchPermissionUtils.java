/*
 * Controls permissions for workbench pages and for the pages opened from them. checkPermission
 * reads the workbench permission mapping and asks whether the current user holds any mapped
 * workbench permission item; if not, it builds a localized tip. skipPermission and
 * shipPermissionCondition mark a child page as opened from a workbench, bypass its own operation
 * and right checks, and insert a plugin that applies permission filtering instead. The remaining
 * helpers find a page's data-dimension key, an organization filter for the workbench, and the
 * entity id behind a form or list view.
 */
package kd.bd.mpdm.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 工作台权限控制
 */
public class WorkBenchPermissionUtils {

    private static Log logger = LogFactory.getLog(WorkBenchPermissionUtils.class);
    /**
     * Result map keys. HASPERMISSION is always set; TIPMSG appears only when permission is denied.
     */
    public static final String HASPERMISSION = "hasPermission";
    public static final String TIPMSG = "tipMsg";

    /**
     * 工作台权限控制检查
     * @param workBenchEntityNumber 工作台单据标识
     * @param entityNumber 内部单据功能的单据标识
     * @param permissionItemId 内单据功能的权限项标识
     * @param operateKey 内单据功能的操作标识
     * @return 是否有权限，无权限时附带提示信息
     */
    public static Map<String,Object> checkPermission(String workBenchEntityNumber, String entityNumber, String permissionItemId, String operateKey){
        Map<String,Object> resultMap = new HashMap<>(8);
        MainEntityType workbenchEntityType = MetadataServiceHelper.getDataEntityType(workBenchEntityNumber);
        // An unknown workbench number is allowed through without querying the mapping.
        if(workbenchEntityType == null){
            //工作台单据不存在，放行
            resultMap.put(HASPERMISSION, true);
            return resultMap;
        }
        //1、获取工作台权限控制
        QFilter permissionConfigFilter = new QFilter("workbench.number", QCP.equals, workBenchEntityNumber);
        permissionConfigFilter.and(new QFilter("innerpage.number", QCP.equals, entityNumber));
        permissionConfigFilter.and(new QFilter("enable", QCP.equals, "1"));
        permissionConfigFilter.and(new QFilter("status", QCP.equals, "C"));
        QFilter opCtrlFilter = new QFilter("permisionmapentry.ctrltype", QCP.equals, "A");
        opCtrlFilter.and(new QFilter("permisionmapentry.soperatekey", QCP.equals, operateKey));
        QFilter permissionItemFilter = new QFilter("permisionmapentry.ctrltype", QCP.equals, "B");
        permissionItemFilter.and(new QFilter("permisionmapentry.spermisionkey.id", QCP.equals, permissionItemId));
        QFilter ctrlFilter = opCtrlFilter.or(permissionItemFilter);
        QFilter allFilter = permissionConfigFilter.and(ctrlFilter);
        logger.info("workbenchPermission Filter ： {}",allFilter.toString());
        DynamicObjectCollection collection = QueryServiceHelper.query("mpdm_workbench_permission","workbench.number workbench,innerpage.number innerpage,permisionmapentry.id entryId,permisionmapentry.ctrltype ctrltype,permisionmapentry.soperatekey soperatekey,permisionmapentry.soperatename soperatename,permisionmapentry.spermisionkey.number spermisionkey,permisionmapentry.tpermisionkey.number tpermisionkey,permisionmapentry.tpermisionkey.id tpermisionId,permisionmapentry.isentrypreset isentrypreset",new QFilter[]{allFilter});

        //2、校验是否有工作台权限
        Set<String> targetPermissionItems = new HashSet<>(collection.size());
        for (DynamicObject config : collection) {
            String tpItemId = config.getString("tpermisionId");
            if(StringUtils.isNotEmpty(tpItemId)){
                targetPermissionItems.add(tpItemId);
            }
        }
        // When the matched rows carry no target permission item, nothing is checked and access is
        // granted.
        if(targetPermissionItems.isEmpty()){
            // 未配置工作台权限，放行
            logger.info("operate or permissionItermId does not config permission, pass checkPermission.");
            resultMap.put(HASPERMISSION, true);
            return resultMap;
        }
        boolean hasPermission = false;
        StringJoiner joiner = new StringJoiner(",");
        // One granted item is enough and stops the loop. The name of each denied item is collected
        // for the tip. Because the set is a HashSet, the order of names in the message is not
        // fixed.
        for (String targetPermissionItem : targetPermissionItems) {
           boolean rs = PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getCurrUserId()), workbenchEntityType.getAppId(), workBenchEntityNumber, targetPermissionItem);
            if(rs){
                hasPermission = true;
                break;
            }
            String permItemName = PermItemHelper.getPermItemNameById(targetPermissionItem);
            joiner.add(permItemName);
        }
        resultMap.put(HASPERMISSION, hasPermission);

        if(!hasPermission){
            String workBenchName = workbenchEntityType.getDisplayName().getLocaleValue();
            String tipMsg = String.format(ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。","WorkBenchPermissionUtils_0","bd-mpdm-common"),workBenchName,joiner);
            resultMap.put(TIPMSG, tipMsg);
        }

        return resultMap;
    }

    /**
     * 为子单据跳转工作台单据放开权限
     * @param formView
     * @param formShowParameter
     */
    public static void skipPermission(IFormView formView,FormShowParameter formShowParameter){
        // 单据权限控制之前需要获取工作台的信息，自动附权限传递
        Map<String, Object> customParam = formView.getFormShowParameter().getCustomParams();
        // An existing fromworkbench value is passed on, so pages opened in a chain keep pointing
        // to the first workbench. Otherwise the current page's own entity id becomes the source.
        if (customParam.containsKey("fromworkbench")) {
            formShowParameter.setCustomParam("fromworkbench", customParam.get("fromworkbench"));
        } else {
            String entityNumber = getEntityId(formView);
            formShowParameter.setCustomParam("fromworkbench", entityNumber);
        }

        formShowParameter.getCustomParams().put("FormOperate_SkipAllOpCheckRight",true);
        formShowParameter.setHasRight(true);
        // 注册插件，用于权限条件过滤
        Plugin plugin = new Plugin();
        plugin.setDynamicPlugin(true);
        plugin.setClassName("kd.bd.mpdm.formplugin.workstation.WorkBenchPermissionChildPlugin");
        // The form config is initialized before its plugin list is read. The plugin is inserted at
        // index 0, ahead of the form's other plugins.
        formShowParameter.initFormConfig();
        formShowParameter.getFormConfig().getPlugins().add(0, plugin);

        // For list pages, organization isolation is also turned off.
        if (formShowParameter instanceof ListShowParameter) {
            ((ListShowParameter) formShowParameter).setIsolationOrg(false);
        }
    }

    /**
     * 来源于工作台的页面，放开权限
     * @param formView
     * @param formShowParameter
     */
    public static void shipPermissionCondition(IFormView formView,FormShowParameter formShowParameter){
        // 单据权限控制之前需要获取工作台的信息，自动附权限传递
        Map<String, Object> customParam = formView.getFormShowParameter().getCustomParams();
        // Permission is relaxed only for pages whose own show parameter already carries
        // fromworkbench.
        if (customParam.containsKey("fromworkbench")) {
            skipPermission(formView,formShowParameter);
        }
    }

    /**
     * 当前展现页面是否被权限控制。被控制则返回前端维度类型，
     * @param formView
     * @return
     */
    public static String getInnerPageDimensionKeyIfControl(IFormView formView){
        String dimFldKey = "";
        String entityId = getEntityId(formView);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        String dimFldKeyStr = entityType.getPermissionControlType().getDataDimensionField();
        if (StringUtils.isNotEmpty(dimFldKeyStr)) {
            // Keeps the part after the dot of a two-part dimension field, so "a.b" gives "b". A
            // single part is kept as is, and with three or more parts the first part is used.
            String[] dimFldKeys = dimFldKeyStr.split("\\.");
            dimFldKey = dimFldKeys.length == 2 ? dimFldKeys[1] : dimFldKeys[0];
        }
        boolean isControlFunction = entityType.getPermissionControlType().isControlFunction();
        // A key is returned only when the entity controls function permission and the key is
        // non-empty and not the literal string "null". Otherwise an empty string is returned.
        boolean isUseDimField = isControlFunction && StringUtils.isNotEmpty(dimFldKey) && !"null".equals(dimFldKey);
        return isUseDimField ? dimFldKey : "";
    }

    /**
     * 获取当前用户有权限的工作台组织过滤条件
     * @param workBenchEntityId
     * @return
     */
    public static List<QFilter> getWorkBenchOrgFilter(String workBenchEntityId) {
        List<QFilter> qFilters = new ArrayList<>();
        MainEntityType workBenchEntityType = EntityMetadataCache.getDataEntityType(workBenchEntityId);
        // 没有组织维度的不做校验
        if (workBenchEntityType.getMainOrg() != null) {
            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            HasPermOrgResult hasPermDimObjResult = permissionService.getAppointFieldPermOrgs(RequestContext.get().getCurrUserId(), workBenchEntityType.getAppId(), workBenchEntityId, "47150e89000000ac", "org");
            // 没有全组织权限的，按组织过滤
            if (!hasPermDimObjResult.hasAllOrgPerm()) {
                QFilter idFilter = new QFilter("id", QCP.in, hasPermDimObjResult.getHasPermOrgs());
                qFilters.add(idFilter);
            }
        }
        return qFilters;
    }

    public static String getEntityId(IFormView formView){
        String entityNumber = formView.getEntityId();
        // A list view reports its own id, so the entity type id is read from the form config of
        // the bill it lists instead.
        if (formView instanceof ListView) {
            ListView listView = (ListView) formView;
            entityNumber = FormMetadataCache.getFormConfig(listView.getBillFormId()).getEntityTypeId();
        }
        return entityNumber;
    }



}
