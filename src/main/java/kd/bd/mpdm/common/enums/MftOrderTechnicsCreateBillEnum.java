/*
 * Gives each constant a short key and a message loaded through MultiLangEnumBridge, with static
 * lookups between the two that scan values().
 */
package kd.bd.mpdm.common.enums;

public enum MftOrderTechnicsCreateBillEnum {

    BFTVAL("bftVal", new MultiLangEnumBridge("工序计划存在下游单据。", "MftOrderTechnicsCreateBillServiceImpl_30",
        "mmc-sfc-mservice")),
    /**
     * This message has %1$s and %2$s placeholders, so callers format it with two arguments.
     */
    BFTROWUNVAL("bftRowUnVal",
        new MultiLangEnumBridge("工序存在下游单据,不允许反执行至确认（工序序列：%1$s；工序号：%2$s）。",
            "SFCManuftechValidator_151", "mmc-sfc-opplugin")),
    BFTUNVAL("bftUnVal", new MultiLangEnumBridge("工序计划存在下游单据。", "MftOrderTechnicsCreateBillServiceImpl_30",
        "mmc-sfc-mservice"));

    private String name;
    private String value;
    private MultiLangEnumBridge bridge = null;

    private MftOrderTechnicsCreateBillEnum(String name, MultiLangEnumBridge bridge) {
        this.name = name;
        this.bridge = bridge;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        // The text is loaded through the bridge on every call, not stored.
        return bridge.loadKDString();
    }

    public static String getName(String value) {
        String name = null;
        for (MftOrderTechnicsCreateBillEnum status : MftOrderTechnicsCreateBillEnum.values()) {
            // The loop does not stop at a match, so when constants share a text the last one wins;
            // BFTVAL and BFTUNVAL share one, so that text maps to 'bftUnVal'. A null or unmatched
            // value gives null.
            if (status.getValue().equals(value)) {
                name = status.name;
            }
        }
        return name;
    }

    public static String getValue(String name) {
        String value = null;
        for (MftOrderTechnicsCreateBillEnum status : MftOrderTechnicsCreateBillEnum.values()) {
            if (status.getName().equals(name)) {
                value = status.getValue();
            }
        }
        return value;
    }
}
