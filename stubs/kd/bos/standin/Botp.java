/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Conversion rules of ConvertServiceHelper.push, declared by the host. A rule copies same-named
 * head fields and the selected rows of sourceEntry into rows of targetEntry, plus the fields named
 * with map. A map from "sourceEntry.field" makes one target bill per selected row, else there is
 * one target bill per source bill.
 */
public final class Botp {

    public static final class Rule {
        public final String id;
        public final String source;
        public final String target;
        public final String sourceEntry;
        public final String targetEntry;
        /** target head field → source head field, "id" or "sourceEntry.field". */
        public final Map<String, String> maps = new LinkedHashMap<>();

        Rule(String id, String source, String target, String sourceEntry, String targetEntry) {
            this.id = id;
            this.source = source;
            this.target = target;
            this.sourceEntry = sourceEntry;
            this.targetEntry = targetEntry;
        }

        /** Sets targetField of the target head from sourceField: a source head field, or "sourceEntry.field" of the row. */
        public Rule map(String targetField, String sourceField) {
            maps.put(targetField, sourceField);
            return this;
        }

        public boolean perRow() {
            return maps.values().stream().anyMatch(f -> f.startsWith(sourceEntry + "."));
        }
    }

    private static final Map<String, Rule> RULES = new ConcurrentHashMap<>();

    static {
        StandIn.onReset(RULES::clear);
    }

    private Botp() {
    }

    /** Host: declares (or replaces) a conversion rule. */
    public static Rule rule(String id, String source, String target, String sourceEntry, String targetEntry) {
        Rule rule = new Rule(id, source, target, sourceEntry, targetEntry);
        RULES.put(id, rule);
        return rule;
    }

    public static Rule find(String id) {
        return id == null ? null : RULES.get(id);
    }
}
