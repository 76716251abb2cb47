/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.unifiedthreadpool.tasktype;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public enum ThreadLimitedModel {
    NUMBER;
}
