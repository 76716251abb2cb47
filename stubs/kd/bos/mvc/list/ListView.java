/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.mvc.list;

import kd.bos.list.IListView;
import kd.bos.standin.View;

/** A list page: a view (no model) that lists the bills of billFormId. */
public class ListView extends View implements IListView {
    private final String billFormId;

    public ListView(String entityId, String billFormId) {
        super(entityId, null);
        this.billFormId = billFormId;
    }

    public String getBillFormId() { return billFormId; }
}
