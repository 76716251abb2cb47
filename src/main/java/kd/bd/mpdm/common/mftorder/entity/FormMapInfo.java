/*
 * Mutable holder that carries a row selection alongside one bill object: positional row indexes,
 * row ids and a DynamicObject; each setter stores the given array or object by reference, without
 * checks or copies.
 */
package kd.bd.mpdm.common.mftorder.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class FormMapInfo {

    /**
     * Nothing here keeps this array and selectRowIds the same length or order.
     */
    private int[] selectRows;
    private Long[] selectRowIds;
    private DynamicObject bills;

    public Long[] getSelectRowIds() {
        return this.selectRowIds;
    }

    public void setSelectRowIds(final Long[] selectRowIds) {
        this.selectRowIds = selectRowIds;
    }

    public int[] getSelectRows() {
        return this.selectRows;
    }

    public void setSelectRows(final int[] selectRows) {
        this.selectRows = selectRows;
    }

    public DynamicObject getBills() {
        return this.bills;
    }

    public void setBills(final DynamicObject bills) {
        this.bills = bills;
    }

}
