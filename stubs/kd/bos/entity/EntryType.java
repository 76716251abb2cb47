/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

/** Type of an entry row: pk "id" and "seq"; its parent is the owning type. */
public class EntryType extends EntityType {
    public EntryType(String name) {
        super(name);
        addProperty(new kd.bos.entity.property.IntegerProp("seq"));
    }

    public String getDBRouteKey() { return getParent() != null ? getParent().getDBRouteKey() : super.getDBRouteKey(); }
}
