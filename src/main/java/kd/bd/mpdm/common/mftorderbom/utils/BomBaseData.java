/*
 * Holds one component row from a BOM expansion and normalises loosely typed input in its setters:
 * quantity fields go through toBigDecimal, qtytype through toString and isJump through a null-safe
 * boolean test.
 */
package kd.bd.mpdm.common.mftorderbom.utils;

import java.math.BigDecimal;

/**
 * One row of a BOM expansion result. Quantities are kept as BigDecimal and the quantity type as
 * text, whatever form the expansion JSON gave them in.
 */
public class BomBaseData {

    private Long bomEntryId;
    private Long bomId;
    private BigDecimal qtynumerator;
    private BigDecimal qtydenominator;
    private String qtytype;
    private BigDecimal scraprate;
    private BigDecimal fixscrap;
    private Long materilID;
    // Set only when the expansion row says so; a row without the flag is not a jump-level row.
    private boolean isJump = false;
    private Long pMaterial;
    private Long workCenterId;
    private Long workStationId;
    private Long configedCodeId;

    public Long getBomEntryId() {
        return this.bomEntryId;
    }

    public void setBomEntryId(Long bomEntryId) {
        this.bomEntryId = bomEntryId;
    }

    public Long getBomId() {
        return this.bomId;
    }

    public void setBomId(Long bomId) {
        this.bomId = bomId;
    }

    public BigDecimal getQtynumerator() {
        return this.qtynumerator;
    }

    /**
     * Accepts any object, so callers can pass raw JSON values; toBigDecimal does the conversion.
     */
    public void setQtynumerator(Object qtynumerator) {
        this.qtynumerator = toBigDecimal(qtynumerator);
    }

    public BigDecimal getQtydenominator() {
        return this.qtydenominator;
    }

    public void setQtydenominator(Object qtydenominator) {
        this.qtydenominator = toBigDecimal(qtydenominator);
    }

    public String getQtytype() {
        return this.qtytype;
    }

    public void setQtytype(Object qtytype) {
        // Non-null input is turned into text, so the number 1 is stored as "1".
        this.qtytype = qtytype == null ? null : qtytype.toString();
    }

    public BigDecimal getScraprate() {
        return this.scraprate;
    }

    public void setScraprate(Object scraprate) {
        this.scraprate = toBigDecimal(scraprate);
    }

    public BigDecimal getFixscrap() {
        return this.fixscrap;
    }

    public void setFixscrap(Object fixscrap) {
        this.fixscrap = toBigDecimal(fixscrap);
    }

    public Long getMaterilID() {
        return this.materilID;
    }

    public void setMaterilID(Long materilID) {
        this.materilID = materilID;
    }

    public boolean getIsJump() {
        return this.isJump;
    }

    public void setIsJump(Boolean isJump) {
        // Boolean.TRUE.equals maps null and false alike to false, which avoids the
        // NullPointerException that unboxing null would throw.
        this.isJump = Boolean.TRUE.equals(isJump);
    }

    public void setPMaterial(Long pMaterial) {
        this.pMaterial = pMaterial;
    }

    public Long getWorkCenterId() {
        return this.workCenterId;
    }

    public void setWorkCenterId(Long workCenterId) {
        this.workCenterId = workCenterId;
    }

    public Long getWorkStationId() {
        return this.workStationId;
    }

    public void setWorkStationId(Long workStationId) {
        this.workStationId = workStationId;
    }

    public Long getConfigedCodeId() {
        return this.configedCodeId;
    }

    public void setConfigedCodeId(Long configedCodeId) {
        this.configedCodeId = configedCodeId;
    }

    /**
     * A missing value stays null; numbers and numeric text become BigDecimal.
     */
    private static BigDecimal toBigDecimal(Object value) {
        // A BigDecimal is returned as the same instance.
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Going through toString keeps decimals short: Double 0.1 becomes 0.1 rather than the long
        // binary expansion new BigDecimal(0.1) would give, Integer 5 becomes 5, and text that is
        // not a number throws NumberFormatException.
        return new BigDecimal(value.toString());
    }
}
