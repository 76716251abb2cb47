/*
 * Maps the plan status codes of a production order entry to translated display names. Names can be
 * read from a constant or looked up by code.
 */
package kd.bd.mpdm.common.mftorder.enums;

import kd.bd.mpdm.common.enums.MultiLangEnumBridge;

/**
 * 生产工单分录计划状态
 */
public enum ManuBillPlanStatusEnum {

    PLAN("A", new MultiLangEnumBridge("计划", "ManuBillPlanStatusEnum_0", "bd-mpdm-common")),
    RELEASE("C", new MultiLangEnumBridge("下达", "ManuBillPlanStatusEnum_1", "bd-mpdm-common"));

    private String value;
    private MultiLangEnumBridge name;

    private ManuBillPlanStatusEnum(String value, MultiLangEnumBridge name) {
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
        for (ManuBillPlanStatusEnum status : ManuBillPlanStatusEnum.values()) {
            // A null code returns "" without throwing. "B" also returns "", because only A and C
            // are defined.
            if (status.value.equals(value)) {
                return status.getName();
            }
        }
        return "";
    }
}
