/*
 * Carries one target entry through matching. It holds the stock header and entry ids, the target
 * entry id, the usable base quantity, a confirmed quantity, two property maps, and material and
 * requirement-type ids. Its natural order comes from tarProperties. Sorting a list puts the
 * earliest demand date first, then breaks ties by order number and then by entry id.
 */
package kd.bd.mpdm.common.directdel.automatch.pojo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.exception.KDBizException;

/**
 * Raw Comparable, so compareTo takes any Object and checks the type itself.
 */
public class TarEntryOp implements Comparable {

    private Object stockid;

    private Object stockEntryId;

    private Object tar_EntryId;

    private BigDecimal tar_usebaseqty;

    private BigDecimal tar_confirmbaseqty;

    /**
     * Not set by the constructor; it stays null until setProperties, unlike tarProperties.
     */
    private Map<String, Object> properties;

    private Map<String, Object> tarProperties;

    //私有物料字段
    private Long materialid;

    //私有需求类型字段
    private Long requiretypeid;

    /**
     * tar_confirmbaseqty starts at zero rather than null, so confirmations can be added directly.
     */
    public TarEntryOp(Object stockid, Object stockEntryId, Object tar_EntryId, BigDecimal tar_usebaseqty, Map<String, Object> tarProperties) {
        this.stockid = stockid;
        this.stockEntryId = stockEntryId;
        this.tar_EntryId = tar_EntryId;
        this.tar_usebaseqty = tar_usebaseqty;
        this.tarProperties = tarProperties;
        this.tar_confirmbaseqty=new BigDecimal(0);
    }

    /**
     * The material and requirement-type ids are left out of this text.
     */
    @Override
    public String toString() {
        return "TarEntryOp{" +
                "stockid=" + stockid +
                ", stockEntryId=" + stockEntryId +
                ", tar_EntryId=" + tar_EntryId +
                ", tar_usebaseqty=" + tar_usebaseqty +
                ", tar_confirmbaseqty=" + tar_confirmbaseqty +
                ", properties=" + properties +
                ", tarProperties=" + tarProperties +
                '}';
    }

    /**
     * The accessor is named getStockId although the field is stockid.
     */
    public Object getStockId() {
        return stockid;
    }

    public void setStockId(Object stockid) {
        this.stockid = stockid;
    }

    public Object getStockEntryId() {
        return stockEntryId;
    }

    public void setStockEntryId(Object stockEntryId) {
        this.stockEntryId = stockEntryId;
    }

    public Object getTar_EntryId() {
        return tar_EntryId;
    }

    public void setTar_EntryId(Object tar_EntryId) {
        this.tar_EntryId = tar_EntryId;
    }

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

    public Map<String, Object> getTarProperties() {
        return tarProperties;
    }

    public void setTarProperties(Map<String, Object> tarProperties) {
        this.tarProperties = tarProperties;
    }

    @Override
    public int compareTo(Object o) {
        if (!(o instanceof TarEntryOp)){
            throw  new KDBizException("error type");
        }
        TarEntryOp compare=(TarEntryOp)o;
        Map<String, Object> tarProperties = compare.getTarProperties();
        if (Objects.isNull(tarProperties)){
            throw new KDBizException("error TarEntryOp");
        }
        // Demand date decides first; an earlier date on this side returns a negative value.
        Date compareDate= (Date) tarProperties.get("tar_demanddate");
        Date comparedDate= (Date) this.getTarProperties().get("tar_demanddate");
        if (comparedDate.compareTo(compareDate)!=0){
            return comparedDate.compareTo(compareDate);
        }
        // On equal dates, order numbers are compared as strings. For example, "A01" against "A02"
        // gives a negative value, so this entry sorts first.
        String compareOrderNo= (String) tarProperties.get("tar_orderno");
        String comparedOrderNo=(String) this.getTarProperties().get("tar_orderno");
        if (comparedOrderNo.compareTo(compareOrderNo)!=0){
            return comparedOrderNo.compareTo(compareOrderNo);
        }
        // Last tiebreaker; equal entry ids return 0, so such entries count as equal in order.
        Long compareEntryId= (Long) tarProperties.get("tar_entryid");
        Long comparedEntryId= (Long) this.getTarProperties().get("tar_entryid") ;

        return comparedEntryId.compareTo(compareEntryId);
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
