/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityName) { throw new UnsupportedOperationException("stand-in"); }
}
