/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.orm.sequence;

import java.util.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DBRoute;
import kd.bos.standin.Store;

public class SequenceReader {
    public SequenceReader(DBRoute route) {}
    public void autoSetPrimaryKey(DynamicObject[] objects, IDataEntityType type) { autoSetPrimaryKey(Arrays.asList(objects), type); }
    public void autoSetPrimaryKey(List<DynamicObject> objects, IDataEntityType type) { objects.forEach(Store::assignIds); }
}
