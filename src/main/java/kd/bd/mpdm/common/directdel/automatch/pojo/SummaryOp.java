/*
 * Holds summed target quantities, usable and confirmed, for one combination of summary dimension
 * values. Equality and hashing depend only on summaryDimision. Two objects with the same dimension
 * entries but different quantities are therefore equal, and hashed collections treat them as one
 * group.
 */
package kd.bd.mpdm.common.directdel.automatch.pojo;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class SummaryOp  {

    private BigDecimal tar_usebaseqty;

    private BigDecimal tar_confirmbaseqty;

    private Map<String,Object> properties;

    private LinkedHashMap<String,Object> summaryDimision;

    public SummaryOp(BigDecimal tar_usebaseqty, BigDecimal tar_confirmbaseqty, Map<String, Object> properties, LinkedHashMap<String, Object> summaryDimision) {
        this.tar_usebaseqty = tar_usebaseqty;
        this.tar_confirmbaseqty = tar_confirmbaseqty;
        this.properties = properties;
        this.summaryDimision = summaryDimision;
    }

    /**
     * Compares dimension maps by their entries under the Map contract, so key order does not
     * matter. For example, {a=1,b=2} equals {b=2,a=1}.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SummaryOp summaryOp = (SummaryOp) o;
        return Objects.equals(summaryDimision, summaryOp.summaryDimision);
    }

    /**
     * Must stay consistent with equals, so only the dimension map feeds the hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(summaryDimision);
    }



    public LinkedHashMap<String, Object> getSummaryDimision() {
        return summaryDimision;
    }

    /**
     * Replacing or changing the dimension map changes the hash code. Avoid doing so while the
     * object sits in a HashSet or is a HashMap key.
     */
    public void setSummaryDimision(LinkedHashMap<String, Object> summaryDimision) {
        this.summaryDimision = summaryDimision;
    }

    /**
     * The quantities take no part in equality, so updating them is safe while the object sits in a
     * hashed collection.
     */
    public BigDecimal getTar_usebaseqty() {
        return tar_usebaseqty;
    }

    public void setTar_usebaseqty(BigDecimal tar_usebaseqty) {
        this.tar_usebaseqty = tar_usebaseqty;
    }

    public BigDecimal getTar_confirmbaseqty() {
        return tar_confirmbaseqty;
    }

    public void setTar_confirmbaseqty(BigDecimal tar_confirmbaseqty) {
        this.tar_confirmbaseqty = tar_confirmbaseqty;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }


}
