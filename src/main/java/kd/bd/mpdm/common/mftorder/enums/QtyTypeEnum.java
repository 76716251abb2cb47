/*
 * Holds the quantity type code for a fixed quantity, read through getValue.
 */
package kd.bd.mpdm.common.mftorder.enums;

/**
 * 用量类型
 */
public enum QtyTypeEnum {

    /** 固定 */
    REGULAR("B");

    private String value;

    private QtyTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
