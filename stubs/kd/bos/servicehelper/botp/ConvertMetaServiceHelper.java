/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.botp;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.entity.botp.runtime.TableDefine;

public class ConvertMetaServiceHelper {
    public static TableDefine loadTableDefine(String entityName, String entryKey) { throw new UnsupportedOperationException("stand-in"); }
}
