package kd.bd.mpdm.common.mftorder.enums;

import kd.bd.mpdm.common.enums.MultiLangEnumBridge;

/**
 * 生产工单分录产品类型
 */
public enum ManuBillProductTypeEnum {

    MAIN("A", new MultiLangEnumBridge("主产品", "ManuBillProductTypeEnum_0", "bd-mpdm-common"));

    private String value;
    private MultiLangEnumBridge name;

    private ManuBillProductTypeEnum(String value, MultiLangEnumBridge name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        return this.name.loadKDString();
    }
}
