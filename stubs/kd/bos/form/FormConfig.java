/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.Plugin;

public class FormConfig {
    private final List<Plugin> plugins = new ArrayList<>();
    private final String entityTypeId;

    public FormConfig(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public List<Plugin> getPlugins() { return plugins; }
    public String getEntityTypeId() { return entityTypeId; }
}
