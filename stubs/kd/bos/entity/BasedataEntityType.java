/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name) { super(name); }

    /**
     * Always "name" in this stub, unlike the platform, which returns the name field set in the
     * basedata's metadata.
     */
    public String getNameProperty() { return "name"; }
}
