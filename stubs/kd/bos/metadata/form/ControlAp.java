/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;

public abstract class ControlAp<T> {
    private String key;
    private LocaleString name;
    private String isv;

    public String getKey() { return key; }
    public LocaleString getName() { return name; }
    public String getIsv() { return isv; }
    public void setKey(String key) { this.key = key; }
    public void setName(LocaleString name) { this.name = name; }
    public void setIsv(String isv) { this.isv = isv; }
}
