/*
 * Gathers the keys of the mpdm_epm_model_rel entity. The header fields include controlbill, epm
 * and bizmodel. The fields of its entryentity rows give each row a dimension, its default and
 * parent members and a field mapping. The class is final and has only a private constructor, so it
 * serves purely as a holder of compile-time String constants.
 */
package kd.bd.mpdm.common.consts;

/**
 * 基础模板常量类
 */
@SuppressWarnings("squid:S1709")
public final class EpmModelRelConsts  {

    /**
     * 实体ID
     */
    public static final String ENTITY = "mpdm_epm_model_rel";

    /**
     * BASEINFO
     */

    /**
     * 控制单据
     */
    public static final String FIELD_CONTROL_BILL   = "controlbill";

    /**
     * 基础模板
     */
    public static final String FIELD_EPM = "epm";

    /**
     * 编号
     */
    public static final String FIELD_NUMBER = "number";

    /**
     * 名称
     */
    public static final String FIELD_NAME ="name";

    /**
     * 业务模型
     */
    public static final String FIELD_BIZMODEL  = "bizmodel";

    /**
     * 金额
     */
    public static final String FIELD_AMOUNT  = "amount";

    /**
     * 创建人
     */
    public static final String FIELD_CREATOR = "creator";


    /**
     * 分录
     */
    public static final String ENTRY_ENTITY = "entryentity";

    /**
     * 维度
     */
    public static final String ENTRY_DIMENSION = "dimension";

    /**
     * 维度ID
     */
    public static final String ENTRY_DIMENSION_ID  = "dimensionid";

    /**
     * 默认成员
     */
    public static final String ENTRY_DEFAULT_MEMBER   = "defalutmember";

    /**
     *父维度成员ID
     */
    public static final String ENTRY_PARENT_MEMBER  = "parentmember";

    /**
     * 映射字段
     */
    public static final String ENTRY_FIELD_MAPPING   = "fieldmapping";

    /**
     * 映射字段名
     */
    public static final String ENTRY_FIELD_NAME  = "fieldname";

    /**
     * 项目维度
     */
    public static final String ENTRY_PROJECT_DIMENSION   = "projectdimension";

    /**
     * 默认视图
     */
    public static final String ENTRY_DEFAULT_VIEW = "defaultview";

    /**
     * 启用状态
     */
    public static final String ENTRY_ENABLE = "enable";

    /**
     * 数据状态
     */
    public static final String ENTRY_STATUS = "status";


    /**
     * Private, so the class can never be instantiated; because the class is also final, no
     * subclass can add a public constructor.
     */
    private EpmModelRelConsts () {
        // default constructor.
    }
}
