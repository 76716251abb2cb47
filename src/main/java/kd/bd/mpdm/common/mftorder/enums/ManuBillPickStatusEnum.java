/*
 * Maps the pick status codes A to D of a production order entry to translated display names. Names
 * can be read from a constant or looked up by code.
 */
package kd.bd.mpdm.common.mftorder.enums;

import kd.bd.mpdm.common.enums.MultiLangEnumBridge;

/**
 * 生产工单分录领料状态
 */
public enum ManuBillPickStatusEnum {

    NOBEGINWORK("A", new MultiLangEnumBridge("未领料", "ManuBillPickStatusEnum_0", "bd-mpdm-common")),
    BEGINWORK("B", new MultiLangEnumBridge("开始领料", "ManuBillPickStatusEnum_1", "bd-mpdm-common")),
    ENDWORK("C", new MultiLangEnumBridge("领料完成", "ManuBillPickStatusEnum_2", "bd-mpdm-common")),
    SOMEENDWORK("D", new MultiLangEnumBridge("超额领料", "ManuBillPickStatusEnum_3", "bd-mpdm-common"));

    private String value;
    private MultiLangEnumBridge name;

    private ManuBillPickStatusEnum(String value, MultiLangEnumBridge name) {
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
        for (ManuBillPickStatusEnum status : ManuBillPickStatusEnum.values()) {
            // A null code matches no constant without throwing and returns "". Codes compare
            // case-sensitively, so "d" returns "" while "D" returns the name of SOMEENDWORK.
            if (status.value.equals(value)) {
                return status.getName();
            }
        }
        return "";
    }
}
