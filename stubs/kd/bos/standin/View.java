/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * A form page played by the host: its model, entity id, show parameter and page cache; tips and
 * the enabled / visible state the code sets are recorded for the test to read.
 */
public class View implements IFormView {
    private final String entityId;
    private final IDataModel model;
    private FormShowParameter formShowParameter = new FormShowParameter();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();

    public View(String entityId, IDataModel model) {
        this.entityId = entityId;
        this.model = model;
    }

    @Override
    public IDataModel getModel() { return model; }

    @Override
    public String getEntityId() { return entityId; }

    @Override
    public FormShowParameter getFormShowParameter() { return formShowParameter; }

    public void setFormShowParameter(FormShowParameter formShowParameter) { this.formShowParameter = formShowParameter; }

    /** A page the host opened with Forms.putPage; null when none. */
    @Override
    public IFormView getViewNoPlugin(String pageId) { return Forms.page(pageId); }

    /** Only the page cache is a service here. */
    @Override
    public Object getService(Class<?> type) {
        return type == IPageCache.class ? (IPageCache) () -> pageCache : null;
    }

    /** The live page cache. */
    public Map<String, String> getPageCache() { return pageCache; }

    @Override
    public void showTipNotification(String message) { tips.add(message); }

    public List<String> getTips() { return tips; }

    @Override
    public void setEnable(Boolean enabled, String... keys) {
        for (String key : keys) {
            this.enabled.put(key, enabled);
        }
    }

    @Override
    public void setEnable(Boolean enabled, int row, String... keys) {
        for (String key : keys) {
            // In this stub the state is only recorded, under the key "key#row", and no client is
            // told, while the platform's view changes that row's cell on the form.
            this.enabled.put(key + "#" + row, enabled);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** The last enabled state set for key (null when never set). */
    public Boolean getEnable(String key) { return enabled.get(key); }

    public Boolean getEnable(String key, int row) { return enabled.get(key + "#" + row); }

    public Boolean getVisible(String key) { return visible.get(key); }
}
