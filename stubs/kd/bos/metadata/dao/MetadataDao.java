/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.metadata.dao;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.metadata.AbstractMetadata;

public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) { throw new UnsupportedOperationException("stand-in"); }
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) { throw new UnsupportedOperationException("stand-in"); }
}
