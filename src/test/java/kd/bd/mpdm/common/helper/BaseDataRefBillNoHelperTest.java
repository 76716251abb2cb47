/*
 * Checks the lookup of which bills reference given base-data ids. References are found both in a
 * bill header field and in an entry row field, and they are grouped per referenced id. Each
 * referencing entity is reported by its display name when one is declared: the order shows as
 * Order, while the card shows as its key sfc_manftech. Before each test, setUp declares the
 * referenced type and the two referencing bills.
 */
package kd.bd.mpdm.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class BaseDataRefBillNoHelperTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        for (String open : new String[] {"om_qcrule"}) {
            Entities.entity(open).type().setOpen(true);
        }
        Entities.bill("pom_mftorder").displayName("Order").entry("treeentryentity", e -> e.ref("qcrule", "om_qcrule"));
        Entities.bill("sfc_manftech").ref("qcrule", "om_qcrule");
    }

    /**
     * Saves one bill pointing at rule. With entry true the reference goes on a new treeentryentity
     * row, otherwise on the header, matching how setUp declared each bill.
     */
    private static void save(String entity, long rule, boolean entry) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        (entry ? o.getDynamicObjectCollection("treeentryentity").addNew() : o).set("qcrule", rule);
        SaveServiceHelper.save(new DynamicObject[] {o});
    }

    @Test
    void c18ReferencingEntityNames() {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("om_qcrule");
        rule.set("id", 1001L);
        SaveServiceHelper.save(new DynamicObject[] {rule});
        save("pom_mftorder", 1001, true);
        save("pom_mftorder", 1001, true);
        save("sfc_manftech", 1001, false);
        Map<Object, Set<String>> refs = BaseDataRefBillNoHelper.findReferencingEntityNames("om_qcrule",
                new HashSet<>(Arrays.asList(1001L, 1002L)));
        // Id 1002 has no referencing bill, so it is left out of the map rather than mapped to an
        // empty set. The two orders that reference 1001 collapse into one name.
        assertEquals(Collections.singleton(1001L), refs.keySet());
        assertEquals(new HashSet<>(Arrays.asList("Order", "sfc_manftech")), refs.get(1001L));
        assertEquals(Collections.emptyMap(), BaseDataRefBillNoHelper.findReferencingEntityNames("om_qcrule",
                Collections.singleton(1002L)));
    }
}
