/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.orm.sequence;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DBRoute;

public class SequenceReader {
    public SequenceReader(DBRoute route) {}
    public void autoSetPrimaryKey(DynamicObject[] objects, IDataEntityType type) { throw new UnsupportedOperationException("stand-in"); }
    public void autoSetPrimaryKey(List<DynamicObject> objects, IDataEntityType type) { throw new UnsupportedOperationException("stand-in"); }
}
