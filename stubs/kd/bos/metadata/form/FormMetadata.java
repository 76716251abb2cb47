/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.metadata.form;

import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {
    private final FormAp rootAp;
    private final List<ControlAp<?>> items;

    public FormMetadata(FormAp rootAp, List<ControlAp<?>> items) {
        this.rootAp = rootAp;
        this.items = items;
    }

    public FormAp getRootAp() { return rootAp; }
    public List<ControlAp<?>> getItems() { return items; }
}
