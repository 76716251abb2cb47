/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase implements IDataEntityBase {
    public abstract Object getPkValue();
}
