/*
 * Names the mpdm_workbench_permission form: header keys, the permisionmapentry entry and its
 * fields, two plugin class names, organisation link keys and query strings. ALL_SELECT_FIELD is
 * one comma-separated select list in which each dotted path is followed by an alias. The *_FIELD
 * constants restate most of those paths without aliases.
 */
package kd.bd.mpdm.common.consts;

/**
 * 功能工作台权限
 */
public class WorkBenchPermissionConst {

    /**
     * 表名称
     */
    public static final String ENTITY_NAME = "mpdm_workbench_permission";

    /**
     * 基础字段
     */
    public static final String WORKBENCH = "workbench";

    public static final String INNERPAGE = "innerpage";

    public static final String ISPRESET = "ispreset";

    public static final String STATUS = "status";

    public static final String ENABLE = "enable";


    /**
     * 分录名称
     */
    public static final String ENTRY_NAME = "permisionmapentry";

    /**
     * 分录字段
     */

    public static final String CTRLTYPE = "ctrltype";

    /**
     * soperatekey and soperatename are entry fields, so the paths below reach them through
     * permisionmapentry.
     */
    public static final String SOPERATEKEY = "soperatekey";

    public static final String SOPERATENAME = "soperatename";

    public static final String SPERMISIONKEY = "spermisionkey";
    public static final String TPERMISIONKEY = "tpermisionkey";

    public static final String ISENTRYPRESET = "isentrypreset";

    /**
     * 类
     */

    /**
     * 权限关联插件
     */
    public static final String ORG_PLUGIN ="kd.bd.mpdm.formplugin.permissions.WorkBenchOrgPlugin";

    /**
     * 工作台权限子页面插件
     */

    public static final String WORKBENCH_CHILD_PLUGIN ="kd.bd.mpdm.formplugin.workstation.WorkBenchPermissionChildPlugin";
    /**
     * 权限关联字段
     */

    public static final String ORG_LINK = "orglink";

    /**
     * This is a dotted path to the id of the orglink reference, while ORG_LINK names the field
     * itself.
     */
    public static final String ORG_LINK_ID = "orglink.id";

    public static final String ORGFIELD = "org";

    public static final String QUERY_ITEMR_ID = "47150e89000000ac";

    public static final String USER_ORG_DIM = "isolation";

    public static final String FROM_WORKBENCH = "fromworkbench";
    /**
     * 查询字段
     */
    public static final String ALL_SELECT_FIELD = "workbench.number workbench,innerpage.number innerpage,permisionmapentry.id entryId," +
            "permisionmapentry.ctrltype ctrltype,permisionmapentry.soperatekey soperatekey," +
            "permisionmapentry.soperatename soperatename,permisionmapentry.spermisionkey.number spermisionkey," +
            "permisionmapentry.tpermisionkey.number tpermisionkey,permisionmapentry.tpermisionkey.id tpermisionId," +
            "permisionmapentry.isentrypreset isentrypreset";

    /**
     * In ALL_SELECT_FIELD each alias is the field key, so workbench.number becomes workbench; the
     * exceptions are entryId and tpermisionId. These constants keep the full paths for use without
     * an alias.
     */
    public static final String WORKBENCH_FIELD = "workbench.number";

    public static final String INNERPAGE_FIELD = "innerpage.number";

    public static final String CTRLTYPE_FIELD = "permisionmapentry.ctrltype";

    public static final String SOPERATEKEY_FIELD = "permisionmapentry.soperatekey";

    /**
     * Unlike TPERMISIONKEY_FIELD, which ends in .number, this path ends in .id. A value compared
     * against it must be an id.
     */
    public static final String SPERMISIONKEY_FIELD = "permisionmapentry.spermisionkey.id";

    public static final String TPERMISIONKEY_FIELD = "permisionmapentry.tpermisionkey.number";
    /**
     * This is not a path but the alias that ALL_SELECT_FIELD gives to
     * permisionmapentry.tpermisionkey.id. It names that column in a result of that select list.
     */
    public static final String TPERMISIONID_FIELD = "tpermisionId";

    public static final String ISENTRYPRESET_FIELD = "permisionmapentry.isentrypreset";


}
