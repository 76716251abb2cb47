/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form.field.events;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {
    private final int row;
    private final FormShowParameter formShowParameter;
    private boolean cancel;

    public BeforeF7SelectEvent(int row, FormShowParameter formShowParameter) {
        this.row = row;
        this.formShowParameter = formShowParameter;
    }

    public int getRow() { return row; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
    public boolean isCancel() { return cancel; }
    public FormShowParameter getFormShowParameter() { return formShowParameter; }
}
