/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.botp;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;

public class ConvertServiceHelper {
    public static ConvertOperationResult push(PushArgs args) { throw new UnsupportedOperationException("stand-in"); }
}
