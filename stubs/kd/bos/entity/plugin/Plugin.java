/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.plugin;

public class Plugin {
    private boolean dynamicPlugin;
    private String className;

    public Plugin() {}
    public void setDynamicPlugin(boolean dynamic) { this.dynamicPlugin = dynamic; }
    public void setClassName(String className) { this.className = className; }
    public boolean isDynamicPlugin() { return dynamicPlugin; }
    public String getClassName() { return className; }
}
