/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean isolationOrg = true;

    public void setIsolationOrg(boolean isolation) { this.isolationOrg = isolation; }
    public boolean isIsolationOrg() { return isolationOrg; }
    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
}
