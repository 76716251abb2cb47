/*
 * Tests how a change to a feature type reaches the product configuration schemes and product
 * configurations built on it. A scheme or configuration that uses a feature definition the type or
 * scheme no longer has needs deleting. A data lock on either one blocks the change and yields a
 * readable message instead. Configurations can also be rewritten in a batch to a scheme's new
 * definitions, after which a matching service is dispatched with their ids.
 */
package kd.bd.mpdm.common.productConfig;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class ProductConfigUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        // These types are set by id and number only, without declaring their fields.
        for (String open : new String[] {"bd_material", "bos_org", "bos_objecttype"}) {
            Entities.entity(open).type().setOpen(true);
        }
        Entities.basedata("mpdm_featuretype").entry("entryentity", e -> e.ref("featurenum", "pdm_featuredefinition"));
        // Definitions carry tree rows of feature values; the batch update copies these into a
        // configuration's featuretreeentryentity.
        Entities.basedata("pdm_featuredefinition").entry("treeentryentity", e -> e.longField("featurevalueid")
                .text("entryvalue").text("entryvaluename"));
        Entities.basedata("pdm_proconfigscheme").ref("materielnum", "bd_material").ref("createorg", "bos_org")
                .entry("featureinfo", e -> e.ref("featuretype", "mpdm_featuretype")
                        .entry("subentryentity", s -> s.ref("featureid", "pdm_featuredefinition").text("featurenumberid")));
        Entities.basedata("pdm_productconfigure").ref("productconfigplan", "pdm_proconfigscheme").longField("varmaterial")
                .entry("entryentity", e -> e.ref("featureid", "pdm_featuredefinition").text("fromfeatureid")
                        .text("featurenumberid").text("configprocess"))
                .entry("featuretreeentryentity", e -> e.longField("entryvalueid").text("entryvalue").text("entryvaluename"));
        // A data lock names the locked record by objectid and its entity by the number of
        // entitykey.
        Entities.entity("bos_datalock").text("objectid").ref("entitykey", "bos_objecttype");
        for (long id : new long[] {7, 8, 9}) {
            // Feature type 1 is given definition 7 only, so any scheme row using 8 or 9 falls
            // outside it.
            save(obj("pdm_featuredefinition", id));
        }
        DynamicObject type = obj("mpdm_featuretype", 1);
        type.getDynamicObjectCollection("entryentity").addNew().set("featurenum", 7L);
        save(type);
    }

    private static DynamicObject obj(String entity, long id, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set("id", id);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void save(DynamicObject o) {
        SaveServiceHelper.save(new DynamicObject[] {o});
    }

    /** Scheme 10 (material MAT1, org ORG1) of feature type 1 whose rows use the given definitions. */
    private static void scheme(long... defs) {
        DynamicObject scheme = obj("pdm_proconfigscheme", 10, "materielnum", obj("bd_material", 3, "number", "MAT1"),
                "createorg", obj("bos_org", 4, "number", "ORG1"));
        DynamicObject info = scheme.getDynamicObjectCollection("featureinfo").addNew();
        info.set("featuretype", 1L);
        for (long d : defs) {
            info.getDynamicObjectCollection("subentryentity").addNew().set("featureid", d);
        }
        save(scheme);
    }

    private static DynamicObject[] featureTypes() {
        return ProductConfigUtils.loadFeatureType(new Object[] {1L});
    }

    @Test
    void c15FeatureTypeChangeImpact() {
        scheme(7, 9);
        // Scheme 10 also uses definition 9, which the type lacks, so it needs deleting; without a
        // lock there is no error, and the message is empty.
        assertTrue(ProductConfigUtils.isNeedDelete(featureTypes()));
        assertEquals("", ProductConfigUtils.getFeatureUpdateErrorMsg(featureTypes()));
        // Locks scheme 10 through objectid "10" with entity number pdm_proconfigscheme.
        DynamicObject lock = obj("bos_datalock", 1, "objectid", "10",
                "entitykey", obj("bos_objecttype", 2, "number", "pdm_proconfigscheme"));
        save(lock);
        assertEquals("物料MAT1在组织ORG1下的产品配置方案正在编辑，请稍后再试。\n",
                ProductConfigUtils.getFeatureUpdateErrorMsg(featureTypes()));
        // the feature type loses all of its feature numbers: its schemes are still checked
        DynamicObject type = featureTypes()[0];
        // Clearing every feature number of the type still leaves its schemes checked, so the lock
        // is still reported.
        type.getDynamicObjectCollection("entryentity").clear();
        save(type);
        assertEquals("物料MAT1在组织ORG1下的产品配置方案正在编辑，请稍后再试。\n",
                ProductConfigUtils.getFeatureUpdateErrorMsg(featureTypes()));
        // Pointing the lock at id 11 frees scheme 10, and the delete check comes back true.
        lock.set("objectid", "11");
        save(lock);
        assertTrue(ProductConfigUtils.isNeedDelete(featureTypes()));
    }

    @Test
    void productConfigEntriesAndMetadata() {
        scheme(7);
        // A scheme using only definition 7 matches the type.
        assertFalse(ProductConfigUtils.isNeedDelete(featureTypes()));
        // a product configuration of the scheme whose own entry uses definition 9, which the scheme no longer has
        DynamicObject config = obj("pdm_productconfigure", 20, "number", "C1", "productconfigplan", 10L, "varmaterial", 5L);
        // The configuration's own row uses definition 9, which scheme 10 does not have, so
        // deletion is needed again.
        DynamicObject row = config.getDynamicObjectCollection("entryentity").addNew();
        row.set("featureid", 9L);
        row.set("configprocess", "");
        save(config);
        assertTrue(ProductConfigUtils.isNeedDelete(featureTypes()));
        // ... but not while it is locked
        save(obj("bos_datalock", 1, "objectid", "20", "entitykey", obj("bos_objecttype", 2, "number", "pdm_productconfigure")));
        // A lock on configuration 20 stops the delete check and is reported by the configuration's
        // number.
        assertFalse(ProductConfigUtils.isNeedDelete(featureTypes()));
        assertEquals("产品配置清单：C1正在编辑，请稍后再试。", ProductConfigUtils.getFeatureUpdateErrorMsg(featureTypes()));

        // The property list is the header fields followed by the named entry's fields, and seq
        // appears twice.
        assertEquals("id,id,number,name,status,enable,productconfigplan,varmaterial,entryentity,featuretreeentryentity,entryentity.id,entryentity.seq,"
                + "entryentity.featureid,entryentity.fromfeatureid,entryentity.featurenumberid,entryentity.configprocess,"
                + "entryentity.seq", ProductConfigUtils.getAllProperties("pdm_productconfigure", "entryentity"));
    }

    @Test
    void batchUpdateOfProductConfigs() {
        // Definition 8 has one tree value, "red", which must end up in the rewritten
        // configuration.
        DynamicObject d8 = obj("pdm_featuredefinition", 8);
        DynamicObject value = d8.getDynamicObjectCollection("treeentryentity").addNew();
        value.set("featurevalueid", 81L);
        value.set("entryvalue", "red");
        save(d8);
        DynamicObject config = obj("pdm_productconfigure", 20, "number", "C1", "productconfigplan", 10L, "varmaterial", 5L);
        for (long def : new long[] {7, 9}) {
            DynamicObject row = config.getDynamicObjectCollection("entryentity").addNew();
            row.set("featureid", def);
            row.set("featurenumberid", String.valueOf(def));
            row.set("configprocess", "");
        }
        // a row carried from definition 9
        config.getDynamicObjectCollection("entryentity").addNew().set("fromfeatureid", "9");
        save(config);
        List<Object> called = new ArrayList<>();
        // Records the method and first argument of the dispatched matching service call, so the
        // final assertion can check it.
        StandIn.register("dispatch:mmc/pdm/SimulaMatchService", (StandIn.Handler) (method, args) -> {
            called.add(method);
            called.add(args[0]);
            return null;
        });
        // Scheme 10 now maps to definitions 7 and 8, replacing 9.
        Map<Long, List<DynamicObject>> updateInfo = new HashMap<>();
        updateInfo.put(10L, Arrays.asList(Store.find("pdm_featuredefinition", 7L), Store.find("pdm_featuredefinition", 8L)));
        // The rows become exactly 7 and 8: the row from definition 9 and the row carried from 9
        // are gone. Row 8 gets feature number "8" and definition 8's tree value. Afterwards
        // backProductConfigure is dispatched with the set of updated configuration ids.
        ProductConfigUtils.batchUpdateProductconfigureFeatureInfo(new HashSet<>(Collections.singleton(20L)), updateInfo);

        DynamicObject saved = Store.find("pdm_productconfigure", 20L);
        List<Long> defs = new ArrayList<>();
        saved.getDynamicObjectCollection("entryentity").forEach(r -> defs.add(r.getLong("featureid")));
        assertEquals(Arrays.asList(7L, 8L), defs);
        assertEquals("8", saved.getDynamicObjectCollection("entryentity").get(1).getString("featurenumberid"));
        assertEquals("red", saved.getDynamicObjectCollection("featuretreeentryentity").get(0).getString("entryvalue"));
        assertEquals(Arrays.asList("backProductConfigure", Collections.singleton(20L)), called);
    }
}
