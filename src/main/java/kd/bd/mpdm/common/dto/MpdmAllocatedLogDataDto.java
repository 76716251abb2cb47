/*
 * Carries one source bill entry row for quantity allocation and the result of processing it. The
 * row part holds the org, bill number, entity, row number, product, BOM, material, unit and
 * allocated quantity. The result part holds a success flag, a message and the quantity left
 * unallocated. Rows of one source bill are grouped in MpdmAllocatedLogDataDtos.
 */
package kd.bd.mpdm.common.dto;

import java.math.BigDecimal;

/**
 * 按量取代分配数据：一行来源单据分录及其执行结果
 */
public class MpdmAllocatedLogDataDto {

    /**
     * Id fields are primitives, so an unset id reads as 0, and the Long getters box that value and
     * never return null.
     */
    private long srcorg;

    private String srcbillno;

    private String srcentity;

    /**
     * Row number within the source bill entries; it is 0 when never set.
     */
    private int srcrow;

    private long srcproduct;

    private long srcbom;

    private long srcmaterial;

    private String srcmaterialNo;

    private long srcunit;

    /**
     * Unlike the ids, this quantity is an object and stays null until it is set.
     */
    private BigDecimal srcallocatedqty;

    /**
     * The spelling with three c's is the one every caller uses.
     */
    private boolean succcess;

    /**
     * Text that goes with the success flag; it is null when never set.
     */
    private String message;

    /**
     * Null until setUnallocatedqty is called.
     */
    private BigDecimal unallocatedqty;

    public Long getSrcorg() {
        return srcorg;
    }

    public void setSrcorg(long srcorg) {
        this.srcorg = srcorg;
    }

    public String getSrcbillno() {
        return srcbillno;
    }

    public void setSrcbillno(String srcbillno) {
        this.srcbillno = srcbillno;
    }

    public String getSrcentity() {
        return srcentity;
    }

    public void setSrcentity(String srcentity) {
        this.srcentity = srcentity;
    }

    public int getSrcrow() {
        return srcrow;
    }

    public void setSrcrow(int srcrow) {
        this.srcrow = srcrow;
    }

    public Long getSrcproduct() {
        return srcproduct;
    }

    public void setSrcproduct(long srcproduct) {
        this.srcproduct = srcproduct;
    }

    public Long getSrcbom() {
        return srcbom;
    }

    public void setSrcbom(long srcbom) {
        this.srcbom = srcbom;
    }

    public Long getSrcmaterial() {
        return srcmaterial;
    }

    public void setSrcmaterial(long srcmaterial) {
        this.srcmaterial = srcmaterial;
    }

    public String getSrcmaterialNo() {
        return srcmaterialNo;
    }

    public void setSrcmaterialNo(String srcmaterialNo) {
        this.srcmaterialNo = srcmaterialNo;
    }

    public Long getSrcunit() {
        return srcunit;
    }

    public void setSrcunit(long srcunit) {
        this.srcunit = srcunit;
    }

    public BigDecimal getSrcallocatedqty() {
        return srcallocatedqty;
    }

    public void setSrcallocatedqty(BigDecimal srcallocatedqty) {
        this.srcallocatedqty = srcallocatedqty;
    }

    /**
     * Returns false until setSucccess(true) is called, because the primitive defaults to false.
     */
    public boolean getSucccess() {
        return succcess;
    }

    public void setSucccess(boolean succcess) {
        this.succcess = succcess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUnallocatedqty(BigDecimal unallocatedqty) {
        this.unallocatedqty = unallocatedqty;
    }
}
