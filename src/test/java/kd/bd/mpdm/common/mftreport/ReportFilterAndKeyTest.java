/*
 * Checks two report helpers. The first builds a material range filter from a collection of
 * from-rows and a to-row. The second maps a report entity key to its order entity key. Each test
 * saves bd_material records and reads them back. kept() then runs the returned QFilter against
 * bd_material, so the assertions compare the numbers of the materials that pass, in query order.
 */
package kd.bd.mpdm.common.mftreport;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class ReportFilterAndKeyTest {


    @BeforeEach
    void setUp() {
        StandIn.reset();
        // Declaring masterid as a reference to bd_material lets material() make a material its own
        // master or point it at another one.
        Entities.basedata("bd_material").ref("masterid", "bd_material");
    }


    /**
     * Saves a material and returns it reloaded by id rather than the built object, so the returned
     * row has the form loadSingle gives stored data, masterid included.
     */
    private static DynamicObject material(long id, String number, long master) {
        DynamicObject m = BusinessDataServiceHelper.newDynamicObject("bd_material");
        m.set("id", id);
        m.set("number", number);
        m.set("masterid", master);
        SaveServiceHelper.save(new DynamicObject[] {m});
        return BusinessDataServiceHelper.loadSingle(id, "bd_material");
    }

    private static DynamicObjectCollection rows(DynamicObject... objs) {
        // The collection takes its type from the first object, so at least one object must be
        // passed; calling it with none throws ArrayIndexOutOfBoundsException.
        DynamicObjectCollection rows = new DynamicObjectCollection(objs[0].getDynamicObjectType(), null);
        for (DynamicObject o : objs) {
            rows.add(o);
        }
        return rows;
    }

    /** The numbers of the materials the filter keeps. */
    private static List<String> kept(QFilter filter) {
        List<String> numbers = new ArrayList<>();
        QueryServiceHelper.query("bd_material", "number", new QFilter[] {filter}).forEach(r -> numbers.add(r.getString("number")));
        return numbers;
    }

    @Test
    void a13MaterialFromToFilter() {
        // The number range M005 to M009 with type "2" keeps the three numbers in between, and M011
        // falls above the upper bound.
        DynamicObject m5 = material(5L, "M005", 5L);
        material(7L, "M007", 7L);
        DynamicObject m9 = material(9L, "M009", 9L);
        material(11L, "M011", 11L);
        assertEquals(List.of("M005", "M007", "M009"),
            kept(ReportMaterialFilterUtils.getDynamicObjectFromToFilter(rows(m5), m9, "number", "2")));
        // two distinct masters: a set filter on the master ids, the to-row ignored
        QFilter in = ReportMaterialFilterUtils.getDynamicObjectFromToFilter(rows(m5, material(6L, "M006", 6L)), m9, "id", "2");
        assertEquals(List.of("M005", "M006"), kept(in));
        // type "1" reads the master's number; only a bound on one side
        DynamicObject variant = material(12L, "X-12", 9L);
        assertEquals(List.of("M009", "M011", "X-12"),
            kept(ReportMaterialFilterUtils.getDynamicObjectFromToFilter(rows(variant), null, "number", "1")));
        // Y-13 has master 7, so the upper bound is M007. M006, saved earlier in this test, passes
        // too. The result is compared as a set, so its order does not matter.
        assertEquals(Set.of("M005", "M006", "M007"),
            new HashSet<>(kept(ReportMaterialFilterUtils.getDynamicObjectFromToFilter(null, material(13L, "Y-13", 7L), "number", "1"))));
        // An empty from-collection with no to-row gives no filter at all, returned as null.
        assertNull(ReportMaterialFilterUtils.getDynamicObjectFromToFilter(new DynamicObjectCollection(), null, "number", "2"));
    }

    @Test
    void a14ReportToOrderEntity() {
        // Several report keys share one order entity key. An unknown key gives an empty string,
        // while a null key throws NullPointerException.
        assertEquals("pom_mftorder", ReportValidatorUtils.getOrderKeyByReportKey("pom_mftorderreport"));
        assertEquals("pom_mftorder", ReportValidatorUtils.getOrderKeyByReportKey("sfc_reportresource_adjust"));
        assertEquals("om_mftorder", ReportValidatorUtils.getOrderKeyByReportKey("om_processreport"));
        assertEquals("prop_mftorder", ReportValidatorUtils.getOrderKeyByReportKey("prop_mftorderreport"));
        assertEquals("prop_mftorder", ReportValidatorUtils.getOrderKeyByReportKey("prop_processreportbill"));
        assertEquals("pom_mroorder", ReportValidatorUtils.getOrderKeyByReportKey("sfc_mroprocessreport"));
        assertEquals("", ReportValidatorUtils.getOrderKeyByReportKey("abc"));
        assertThrows(NullPointerException.class, () -> ReportValidatorUtils.getOrderKeyByReportKey(null));
    }
}
