/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
    private final Map<String, Object> customParams = new HashMap<>();
    private boolean hasRight;
    private FormConfig formConfig;
    private String parentPageId;

    public Map<String, Object> getCustomParams() { return customParams; }
    public void setCustomParam(String key, Object value) { customParams.put(key, value); }
    public void setHasRight(boolean hasRight) { this.hasRight = hasRight; }
    public boolean isHasRight() { return hasRight; }
    public void initFormConfig() {
        if (formConfig == null) {
            formConfig = new FormConfig(null);
        }
    }
    public FormConfig getFormConfig() { return formConfig; }
    public String getParentPageId() { return parentPageId; }
    public void setParentPageId(String parentPageId) { this.parentPageId = parentPageId; }
}
