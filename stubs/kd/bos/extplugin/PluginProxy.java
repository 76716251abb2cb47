/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import kd.bos.standin.StandIn;

/** Extensions are the List of implementations registered in StandIn under "plugin:" + extensionKey. */
public class PluginProxy<T> {
    private final String extensionKey;

    private PluginProxy(String extensionKey) {
        this.extensionKey = extensionKey;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String extensionKey) {
        return new PluginProxy<>(extensionKey);
    }

    /** The results of call over the registered extensions; empty when none is registered. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<T> extensions = StandIn.find("plugin:" + extensionKey);
        List<R> results = new ArrayList<>();
        if (extensions != null) {
            for (T extension : extensions) {
                results.add(call.apply(extension));
            }
        }
        return results;
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        return callReplaceIfPresent(call);
    }
}
