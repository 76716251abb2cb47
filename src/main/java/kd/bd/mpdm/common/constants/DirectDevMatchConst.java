/*
 * Defines the string keys for the direct-delivery match entity named by MPDM_DIRECTDELIVERYMATCH.
 * These are its field and entry keys, two operation keys, two expression parameter names and a set
 * of four constant names. Code reads these values instead of repeating literals, so a key renamed
 * on the entity changes in one place. The set is filled once, in the static block, when the class
 * is first initialized.
 */
package kd.bd.mpdm.common.constants;

import java.util.HashSet;
import java.util.Set;

public class DirectDevMatchConst {

    public static final String NUMBER = "number";               // 编码
    public static final String CREATEORG = "createorg";         // 创建组织
    public static final String ENABLE = "enable";               // 生效状态
    public static final String STATUS = "status";               // 数据状态
    public static final String SHIPPING_OBJ = "shippingobj";    // 发货对象
    public static final String CONSIGNEE_OBJ = "consigneeobj";  // 收货对象
    public static final String COLSMAP = "colsmap";             // 匹配字段映射
    public static final String SHIPPINGOBJCOLNO = "shippingobjcolno";   // 发货对象的字段数字编码
    public static final String SHIPPINGOBJCOL = "shippingobjcol";       // 发货对象的字段名称
    public static final String CALEXPR_TAG = "calexpr_tag";             // 计算公式标志
    public static final String CONSIGNEEOBJCOLNO = "consigneeobjcolno"; // 收货对象的字段数字编码
    public static final String CONSIGNEEOBJCOL = "consigneeobjcol";     // 收货对象的特征属性
    public static final String FORMULA = "formula";                     // 计算公式
    public static final String SELECT_VALUE = "selectvalue";            // 字段
    public static final String FORMULA_DESC = "formuladesc";            // 公式解释
    public static final String KEY_BILLLISTAP = "billlistap";           // 表单标识
    /**
     * The value differs from the constant's name, so search for the literal dirdelimatch when
     * tracing where the entity is used.
     */
    public static final String MPDM_DIRECTDELIVERYMATCH = "mpdm_dirdelimatch";
    public static final String KEY_ISFAULT = "isfault";                 // 是否有异常的数据
    /**
     * Holds the same string as CREATEORG, so both constants address one field; keep them equal if
     * either changes.
     */
    public static final String KEY_CREATEORG = "createorg";             // 创建组织
    public static final String SOURCEENTRYKEY = "sourceentrykey";       // 分录主键
    public static final String SUMMARYDIMENSION = "summarydimension";   // 汇总维度

    public static final String OP_NEWENTRY = "newentry";
    public static final String OP_FAULT = "fault";

    // 以下常量应该与常量属性值保持一致
    // 表达式参数名称
    public static final String SHIPPERDATA = "shipperData";             // 发货对象值
    public static final String CONSIGNEEDATA = "consigneeData";         // 收货对象值

    /**
     * The capacity of four matches the four names added below; the set stays modifiable, so an add
     * or remove by any caller is seen by every later reader.
     */
    public static final Set<String> EXPR_CONST_FIELDS = new HashSet<>(4);

    static {
        EXPR_CONST_FIELDS.add("IS_CONFIG_MATCH");
        EXPR_CONST_FIELDS.add("INV_IS_TRACK_MATCH");
        EXPR_CONST_FIELDS.add("INV_IS_WBS_MATCH");
        EXPR_CONST_FIELDS.add("INV_IS_PROJECT_MATCH");
    }

}
