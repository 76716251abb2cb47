/*
 * Lists the fields that an allocation log row must carry. Each constant pairs the field key used
 * in the data with a translatable label, and the label is resolved only when its bridge is asked
 * for text.
 */
package kd.bd.mpdm.common.enums;

/**
 * 按量取代分配日志的必填字段
 */
public enum MpdmAllocatedLogFieldEnum {

    /**
     * The codes equal the field names of MpdmAllocatedLogDataDto; srcbom, srcrow and the result
     * fields are not among them.
     */
    SRCORG("srcorg", new MultiLangEnumBridge("组织", "MpdmAllocatedLogFieldEnum_0", "bd-mpdm-common")),
    SRCMATERIAL("srcmaterial", new MultiLangEnumBridge("物料", "MpdmAllocatedLogFieldEnum_1", "bd-mpdm-common")),
    SRCPRODUCT("srcproduct", new MultiLangEnumBridge("产品", "MpdmAllocatedLogFieldEnum_2", "bd-mpdm-common")),
    SRCUNIT("srcunit", new MultiLangEnumBridge("单位", "MpdmAllocatedLogFieldEnum_3", "bd-mpdm-common")),
    SRCENTITY("srcentity", new MultiLangEnumBridge("来源单据实体", "MpdmAllocatedLogFieldEnum_4", "bd-mpdm-common")),
    SRCBILLNO("srcbillno", new MultiLangEnumBridge("来源单据编号", "MpdmAllocatedLogFieldEnum_5", "bd-mpdm-common")),
    SRCALLOCATEDQTY("srcallocatedqty",
        new MultiLangEnumBridge("分配数量", "MpdmAllocatedLogFieldEnum_6", "bd-mpdm-common"));

    private String code;
    private MultiLangEnumBridge name;

    private MpdmAllocatedLogFieldEnum(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Returns the bridge rather than text; call loadKDString on it to get the label in the current
     * language.
     */
    public MultiLangEnumBridge getName() {
        return this.name;
    }
}
