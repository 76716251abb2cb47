/*
 * Maps the task status codes of a production order entry to translated display names. Names can be
 * read from a constant or looked up by code.
 */
package kd.bd.mpdm.common.mftorder.enums;

import kd.bd.mpdm.common.enums.MultiLangEnumBridge;

/**
 * 生产工单分录任务状态
 */
public enum ManuBillTaskStatusEnum {

    NOTSTART("A", new MultiLangEnumBridge("未开工", "ManuBillTaskStatusEnum_0", "bd-mpdm-common")),
    START("B", new MultiLangEnumBridge("开工", "ManuBillTaskStatusEnum_1", "bd-mpdm-common")),
    FINISH("D", new MultiLangEnumBridge("完工", "ManuBillTaskStatusEnum_2", "bd-mpdm-common"));

    private String value;
    private MultiLangEnumBridge name;

    private ManuBillTaskStatusEnum(String value, MultiLangEnumBridge name) {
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
        for (ManuBillTaskStatusEnum status : ManuBillTaskStatusEnum.values()) {
            // A null code returns "" without throwing. "C" also returns "", because only A, B and
            // D are defined.
            if (status.value.equals(value)) {
                return status.getName();
            }
        }
        return "";
    }
}
