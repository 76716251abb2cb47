/*
 * Holds the single product type code used for a main product entry, read through getValue.
 */
package kd.bd.mpdm.common.mftorder.enums;

/**
 * 生产工单分录产品类型
 */
public enum ManuBillProductTypeEnum {

    /** 主产品 */
    MAIN("A");

    private String value;

    private ManuBillProductTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
