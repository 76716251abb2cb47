/*
 * Holds one allocation record: a source identifier, a target identifier, the base quantity
 * allocated between them and a map of extra properties. All four values come from the constructor
 * and can be replaced later through the setters.
 */
package kd.bd.mpdm.common.directdel.automatch.pojo;

import java.math.BigDecimal;
import java.util.Map;

public class AlloEntryOp {

    private Object allo_sourceid ; //唯一标识主单

    private Object allo_targetid ;

    /**
     * Allocated base quantity, kept exactly as passed in; the constructor does not default it, so
     * it may be null.
     */
    private BigDecimal allo_allobaseqty;

    /**
     * The map reference is kept as passed in, so later changes the caller makes to that map show
     * up here.
     */
    private Map<String, Object> properties;

    public AlloEntryOp(Object allo_sourceid, Object allo_targetid,BigDecimal allo_allobaseqty, Map<String, Object> properties) {
        this.allo_sourceid = allo_sourceid;
        this.allo_targetid = allo_targetid;
        this.properties = properties;
        this.allo_allobaseqty = allo_allobaseqty;
    }

    public BigDecimal getAllo_allobaseqty() {
        return allo_allobaseqty;
    }

    public void setAllo_allobaseqty(BigDecimal allo_allobaseqty) {
        this.allo_allobaseqty = allo_allobaseqty;
    }

    public Object getAllo_sourceid() {
        return allo_sourceid;
    }

    public void setAllo_sourceid(Object allo_sourceid) {
        this.allo_sourceid = allo_sourceid;
    }

    public Object getAllo_targetid() {
        return allo_targetid;
    }

    public void setAllo_targetid(Object allo_targetid) {
        this.allo_targetid = allo_targetid;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
