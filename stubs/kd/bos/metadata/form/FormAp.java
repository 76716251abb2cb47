/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormAp {
    private LocaleString name;

    public LocaleString getName() { return name; }
    public void setName(LocaleString name) { this.name = name; }
}
