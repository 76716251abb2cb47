/*
 * Maps the one-letter business status codes of a production order entry to translated display
 * names. Names can be read from a constant or looked up by code.
 */
package kd.bd.mpdm.common.mftorder.enums;

import kd.bd.mpdm.common.enums.MultiLangEnumBridge;

/**
 * 生产工单分录业务状态
 */
public enum ManuBillBizStatusEnum {

    NORMAL("A", new MultiLangEnumBridge("正常", "ManuBillBizStatusEnum_0", "bd-mpdm-common")),
    CLOSE("C", new MultiLangEnumBridge("结案", "ManuBillBizStatusEnum_1", "bd-mpdm-common"));

    private String value;
    private MultiLangEnumBridge name;

    private ManuBillBizStatusEnum(String value, MultiLangEnumBridge name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        // The text is loaded again on each call, so it follows the current language.
        return this.name.loadKDString();
    }

    /**
     * Display name of a code: "" for an empty or unknown code, so callers can join the names as
     * text.
     */
    public static String getName(String value) {
        for (ManuBillBizStatusEnum status : ManuBillBizStatusEnum.values()) {
            // Comparing from the constant's side means a null code matches nothing instead of
            // throwing and returns "". A code such as "B" also returns "", because only A and C
            // exist.
            if (status.value.equals(value)) {
                return status.getName();
            }
        }
        return "";
    }
}
