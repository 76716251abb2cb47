package kd.bd.mpdm.common.mftorder.enums;

import kd.bd.mpdm.common.enums.MultiLangEnumBridge;

/**
 * 用量类型
 */
public enum QtyTypeEnum {

    CHANGE("A", new MultiLangEnumBridge("变动", "QtyTypeEnum_0", "bd-mpdm-common")),
    REGULAR("B", new MultiLangEnumBridge("固定", "QtyTypeEnum_1", "bd-mpdm-common")),
    STEP("C", new MultiLangEnumBridge("阶梯", "QtyTypeEnum_2", "bd-mpdm-common"));

    private String value;
    private MultiLangEnumBridge name;

    private QtyTypeEnum(String value, MultiLangEnumBridge name) {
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
