/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.botp.runtime.TableDefine;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) { throw new UnsupportedOperationException("stand-in"); }
    public static IDataEntityType getSubDataEntityType(String entityName, Set<String> fields) { throw new UnsupportedOperationException("stand-in"); }
    public static TableDefine loadTableDefine(String entityName, String entryKey) { throw new UnsupportedOperationException("stand-in"); }
    public static TableDefine loadMainTableDefine(String entityName) { throw new UnsupportedOperationException("stand-in"); }
    public static LinkSetInfo getLinkSet(String entityName) { throw new UnsupportedOperationException("stand-in"); }
}
