/*
 * Carries one source-bill entry through matching. It holds the header id, the entry id, a separate
 * source entry id, the direct-delivery base quantity, a running allocated quantity, two property
 * maps, and material and requirement-type ids. The allocated quantity starts at zero in the main
 * constructor and is changed through its setter.
 */
package kd.bd.mpdm.common.directdel.automatch.pojo;

import java.math.BigDecimal;
import java.util.Map;

public class SouEntryOp {

    private Object id; //唯一标识主单

    private Object entryId; //唯一标识分录

    private Object sou_EntryId;

    private BigDecimal sou_dirdelbaseqty;

    private BigDecimal sou_allobaseqty;

    /**
     * Not set by the main constructor; it stays null until setProperties is called, unlike
     * souProperties.
     */
    private Map<String,Object> properties;

    private Map<String,Object> souProperties;

    //私有物料字段
    private Long materialid;

    //私有需求类型字段
    private Long requiretypeid;

    /**
     * sou_allobaseqty starts at zero rather than null, so callers can add to it straight away.
     */
    public SouEntryOp(Object id, Object entryId,Object sou_EntryId, BigDecimal sou_dirdelbaseqty,Map<String,Object> souProperties) {
        this.id = id;
        this.entryId = entryId;
        this.sou_EntryId = sou_EntryId;
        this.sou_dirdelbaseqty = sou_dirdelbaseqty;
        this.souProperties = souProperties;
        this.sou_allobaseqty=new BigDecimal(0);
    }

    /**
     * The material and requirement-type ids are left out of this text.
     */
    @Override
    public String toString() {
        return "SouEntryOp{" +
                "id=" + id +
                ", entryId=" + entryId +
                ", sou_EntryId=" + sou_EntryId +
                ", sou_dirdelbaseqty=" + sou_dirdelbaseqty +
                ", sou_allobaseqty=" + sou_allobaseqty +
                ", properties=" + properties +
                ", souProperties=" + souProperties +
                '}';
    }

    public Object getSou_EntryId() {
        return sou_EntryId;
    }

    public void setSou_EntryId(Object sou_EntryId) {
        this.sou_EntryId = sou_EntryId;
    }

    public Map<String, Object> getSouProperties() {
        return souProperties;
    }

    public void setSouProperties(Map<String, Object> souProperties) {
        this.souProperties = souProperties;
    }

    public BigDecimal getSou_allobaseqty() {
        return sou_allobaseqty;
    }

    public void setSou_allobaseqty(BigDecimal sou_allobaseqty) {
        this.sou_allobaseqty = sou_allobaseqty;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public Object getEntryId() {
        return entryId;
    }

    public void setEntryId(Object entryId) {
        this.entryId = entryId;
    }

    public BigDecimal getSou_dirdelbaseqty() {
        return sou_dirdelbaseqty;
    }

    public void setSou_dirdelbaseqty(BigDecimal sou_dirdelbaseqty) {
        this.sou_dirdelbaseqty = sou_dirdelbaseqty;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
    /**
     * Leaves every field null, including sou_allobaseqty, which the other constructor sets to
     * zero.
     */
    public SouEntryOp() {
    }

    public Long getMaterialid() {
        return materialid;
    }

    public void setMaterialid(Long materialid) {
        this.materialid = materialid;
    }

    public Long getRequiretypeid() {
        return requiretypeid;
    }

    public void setRequiretypeid(Long requiretypeid) {
        this.requiretypeid = requiretypeid;
    }
}
