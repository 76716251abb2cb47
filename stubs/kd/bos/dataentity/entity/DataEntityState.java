/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.entity;

public class DataEntityState {
    private boolean fromDatabase;

    public boolean getFromDatabase() { return fromDatabase; }

    /** Host side: the store marks loaded objects. */
    public void setFromDatabase(boolean fromDatabase) { this.fromDatabase = fromDatabase; }
}
