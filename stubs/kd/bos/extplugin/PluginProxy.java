/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.extplugin;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class PluginProxy<T> {
    public static <T> PluginProxy<T> create(Class<T> type, String extensionKey) { throw new UnsupportedOperationException("stand-in"); }
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) { throw new UnsupportedOperationException("stand-in"); }
    public <R> List<R> callReplace(Function<T, R> call) { throw new UnsupportedOperationException("stand-in"); }
}
