/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.scmc.chargeagainst.consts;

public enum BillOpEnum {
    SAVE("save", "保存"), SUBMIT("submit", "提交"), AUDIT("audit", "审核"), UNAUDIT("unaudit", "反审核"),
    UNSUBMIT("unsubmit", "撤销"), DELETE("delete", "删除");

    private final String opKey;
    private final String opName;

    BillOpEnum(String opKey, String opName) {
        this.opKey = opKey;
        this.opName = opName;
    }

    public String getOpKey() { return opKey; }
    public String getOpName() { return opName; }
}
