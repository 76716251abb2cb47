/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.standin;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.*;
import kd.bos.entity.property.*;

/**
 * The host declares entity types here, e.g.
 * {@code Entities.bill("pom_mftorder").text("billno").ref("org", "bos_org")
 *     .entry("treeentryentity", e -> e.ref("material", "bd_material").decimal("qty"))}.
 * Re-declaring a name replaces it. An undeclared entity gets an open type that grows simple
 * properties as values are set. StandIn.reset() forgets declarations, shares and grown types.
 */
public final class Entities {
    private static final Map<String, MainEntityType> DECLARED = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> GROWN = new ConcurrentHashMap<>();
    private static final Map<String, String> SHARED = new ConcurrentHashMap<>();

    static {
        StandIn.onReset(Entities::clear);
    }

    private Entities() {
    }

    /** A bill (BillEntityType) with "billno" and "billstatus" (A/B/C). */
    public static Builder bill(String name) {
        return declare(new BillEntityType(name)).text("billno").combo("billstatus", "A", "A", "B", "B", "C", "C").fresh();
    }

    /** A base data entity (BasedataEntityType) with "number", "name", "status" and "enable". */
    public static Builder basedata(String name) {
        return declare(new BasedataEntityType(name)).text("number").text("name").combo("status", "A", "A", "B", "B", "C", "C")
                .combo("enable", "1", "1", "0", "0").fresh();
    }

    /** A plain entity (MainEntityType) with only "id". */
    public static Builder entity(String name) {
        return declare(new MainEntityType(name));
    }

    private static Builder declare(MainEntityType type) {
        DECLARED.put(type.getName(), type);
        GROWN.remove(type.getName());
        return new Builder(type);
    }

    /** The form formEntity reads and writes the store of storeEntity. */
    public static void share(String formEntity, String storeEntity) {
        SHARED.put(formEntity, storeEntity);
    }

    /** The entity whose store the entity uses (itself unless shared). */
    public static String storeOf(String entity) {
        return SHARED.getOrDefault(entity, entity);
    }

    /** The declared type, or the open type grown for an undeclared name. */
    public static MainEntityType type(String name) {
        MainEntityType type = DECLARED.get(name);
        return type != null ? type : GROWN.computeIfAbsent(name, n -> {
            MainEntityType open = new MainEntityType(n);
            open.setOpen(true);
            return open;
        });
    }

    /** Whether the host declared the entity (an undeclared one has no metadata). */
    public static boolean declared(String name) {
        return DECLARED.containsKey(name);
    }

    /** Forgets every declaration and share. */
    public static void clear() {
        DECLARED.clear();
        GROWN.clear();
        SHARED.clear();
    }

    /** Declares the properties of one type (head or entry); setters apply to the last property, else to the type. */
    public static final class Builder {
        private final EntityType type;
        private DynamicProperty last;

        Builder(EntityType type) {
            this.type = type;
        }

        public EntityType type() { return type; }

        private Builder fresh() {
            last = null;
            return this;
        }

        private Builder add(DynamicProperty prop) {
            last = type.addProperty(prop);
            return this;
        }

        public Builder text(String name) { return text(name, 255); }
        public Builder text(String name, int maxLen) { return add(new TextProp(name, maxLen, false)); }
        public Builder integer(String name) { return add(new IntegerProp(name)); }
        public Builder longField(String name) { return add(new LongProp(name)); }
        public Builder bigint(String name) { return add(new BigIntProp(name)); }
        public Builder decimal(String name) { return add(new DecimalProp(name)); }
        public Builder bool(String name) { return add(new BooleanProp(name)); }
        public Builder date(String name) { return add(new DateProp(name)); }
        public Builder datetime(String name) { return add(new DateTimeProp(name)); }
        public Builder flex(String name) { return add(new FlexProp(name)); }
        public Builder pkRef(String name) { return add(new PKFieldProp(name, true)); }
        public Builder ref(String name, String baseEntity) { return add(new BasedataProp(name, baseEntity)); }
        public Builder combo(String name, String... valueNamePairs) { return add(new ComboProp(name, items(valueNamePairs))); }
        public Builder mulcombo(String name, String... valueNamePairs) { return add(new MulComboProp(name, items(valueNamePairs))); }

        /** A multi-basedata field: rows of type name holding "fbasedataid" (a reference to baseEntity). */
        public Builder mulref(String name, String baseEntity) {
            EntryType rows = new EntryType(name);
            rows.setParent(type);
            rows.addProperty(new BasedataProp("fbasedataid", baseEntity));
            return add(new EntryProp(name, rows, true));
        }

        /** An entry (EntryType, pk "id" and "seq") declared by the consumer. */
        public Builder entry(String name, Consumer<Builder> rows) {
            EntryType entry = new EntryType(name);
            entry.setParent(type);
            rows.accept(new Builder(entry));
            return add(new EntryProp(name, entry, false));
        }

        /** The link rows of this level: "billhead_lk" on a head, "entry_lk" on an entry, with _stableid/_sbillid/_sid. */
        public Builder links() {
            String key = type instanceof MainEntityType ? "billhead_lk" : type.getName() + "_lk";
            DynamicProperty keep = last;
            entry(key, e -> e.longField(key + "_stableid").longField(key + "_sbillid").longField(key + "_sid"));
            last = keep;
            return this;
        }

        public Builder displayName(String text) {
            if (last != null) {
                last.setDisplayName(text);
            } else {
                type.setDisplayName(text);
            }
            return this;
        }

        public Builder alias(String alias) {
            if (last != null) {
                last.setAlias(alias);
            } else {
                type.setAlias(alias);
            }
            return this;
        }

        public Builder dbRoute(String routeKey) { type.setDBRouteKey(routeKey); return this; }
        public Builder appId(String appId) { main().setAppId(appId); return this; }
        public Builder mainOrg(String field) { main().setMainOrg(field); return this; }
        public Builder extendName(String extendName) { type.setExtendName(extendName); return this; }

        public Builder permission(String dimensionField, boolean controlFunction) {
            main().setPermissionControlType(new PermissionControlType(dimensionField, controlFunction));
            return this;
        }

        private MainEntityType main() { return (MainEntityType) type; }

        private static List<ValueMapItem> items(String[] pairs) {
            List<ValueMapItem> items = new ArrayList<>();
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                items.add(new ValueMapItem(pairs[i], new LocaleString(pairs[i + 1])));
            }
            return items;
        }
    }
}
