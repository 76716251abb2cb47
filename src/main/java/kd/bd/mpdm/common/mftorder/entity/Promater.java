/*
 * A mutable holder in which every field is written through its setter. Until a setter is called, a
 * field stays null, 0 or false. The DynamicObject fields keep the references passed in, so later
 * changes to those objects show through this holder.
 */
package kd.bd.mpdm.common.mftorder.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One result of the process material allocation: the BOM entry to use and the operation it is
 * allocated to. A result without a BOM entry is empty and callers drop it.
 */
public class Promater {

    /**
     * Operation number and process sequence as text; both stay null until set.
     */
    private String oprno;
    private String processseq;
    private String machiningtype;
    /**
     * Stored as given and null until set, like the work center and outsupply objects below.
     */
    private DynamicObject workprocedure;
    private String operationdesc;
    /**
     * Entry id of the process material row this result came from; it is 0 when unset.
     */
    private long promaterEntryid;
    /**
     * Held by reference, so edits to the passed BOM entry row are visible here.
     */
    private DynamicObject bomEntry;
    private boolean jumplevel;
    private DynamicObject workcenter;
    private DynamicObject outsupply;
    /**
     * Work plan id; it is 0 when no work plan was set.
     */
    private long workplanid;

    public String getOprno() {
        return this.oprno;
    }

    public void setOprno(String oprno) {
        this.oprno = oprno;
    }

    public String getProcessseq() {
        return this.processseq;
    }

    public void setProcessseq(String processseq) {
        this.processseq = processseq;
    }

    public String getMachiningtype() {
        return this.machiningtype;
    }

    public void setMachiningtype(String machiningtype) {
        this.machiningtype = machiningtype;
    }

    public DynamicObject getWorkprocedure() {
        return this.workprocedure;
    }

    public void setWorkprocedure(DynamicObject workprocedure) {
        this.workprocedure = workprocedure;
    }

    public String getOperationdesc() {
        return this.operationdesc;
    }

    public void setOperationdesc(String operationdesc) {
        this.operationdesc = operationdesc;
    }

    public long getPromaterEntryid() {
        return this.promaterEntryid;
    }

    public void setPromaterEntryid(long promaterEntryid) {
        this.promaterEntryid = promaterEntryid;
    }

    public DynamicObject getBomEntry() {
        return this.bomEntry;
    }

    public void setBomEntry(DynamicObject bomEntry) {
        this.bomEntry = bomEntry;
    }

    public void setJumplevel(boolean jumplevel) {
        this.jumplevel = jumplevel;
    }

    public DynamicObject getWorkcenter() {
        return this.workcenter;
    }

    public void setWorkcenter(DynamicObject workcenter) {
        this.workcenter = workcenter;
    }

    public DynamicObject getOutsupply() {
        return this.outsupply;
    }

    public void setOutsupply(DynamicObject outsupply) {
        this.outsupply = outsupply;
    }

    public long getWorkplanid() {
        return this.workplanid;
    }

    public void setWorkplanid(long workplanid) {
        this.workplanid = workplanid;
    }

}
