/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.bill;

import kd.bos.form.IFormView;

public class AbstractBillPlugIn {
    private IFormView view;

    public IFormView getView() { return view; }
    public void setView(IFormView view) { this.view = view; }
}
