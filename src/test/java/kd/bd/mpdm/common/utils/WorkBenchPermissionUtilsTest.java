/*
 * Checks WorkBenchPermissionUtils, which decides rights for pages run inside a workbench form.
 * checkPermission finds the enabled mpdm_workbench_permission config for a workbench and inner
 * page. It maps the operation key or source permission item to a target item and asks whether the
 * current user holds that item on the workbench. shipPermissionCondition and skipPermission pass
 * workbench context and relaxed rights to child pages, and the other helpers read the workbench's
 * permission dimension and org rights.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.Forms;
import kd.bos.standin.Perms;
import kd.bos.standin.Session;
import kd.bos.standin.StandIn;
import kd.bos.standin.View;

class WorkBenchPermissionUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        // Supplies the display name used in denial texts, a main org field, and an org permission
        // dimension on entryentity.org with control switched on.
        Entities.entity("mpdm_je_wb1").displayName("WB1").appId("mpdm").mainOrg("org").permission("entryentity.org", true);
        Entities.basedata("mpdm_je_permitem");
        Entities.basedata("mpdm_je_formmeta");
        Entities.basedata("mpdm_workbench_permission").ref("workbench", "mpdm_je_formmeta").ref("innerpage", "mpdm_je_formmeta")
                .entry("permisionmapentry", e -> e.combo("ctrltype", "A", "A", "B", "B").text("soperatekey")
                        .text("soperatename").ref("spermisionkey", "mpdm_je_permitem").ref("tpermisionkey", "mpdm_je_permitem")
                        .bool("isentrypreset"));
    }

    private static DynamicObject save(String entity, Object... pairs) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            o.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }

    @Test
    void e19WorkbenchPermission() {
        DynamicObject p1 = save("mpdm_je_permitem", "id", 501L, "number", "P1");
        DynamicObject p2 = save("mpdm_je_permitem", "id", 502L, "number", "P2");
        // The config links workbench mpdm_je_wb1 to inner page pom_mftorder through the numbers of
        // two mpdm_je_formmeta rows.
        DynamicObject config = save("mpdm_workbench_permission", "number", "C1", "status", "C", "enable", "1",
                "workbench", save("mpdm_je_formmeta", "number", "mpdm_je_wb1"),
                "innerpage", save("mpdm_je_formmeta", "number", "pom_mftorder"));
        DynamicObject row = config.getDynamicObjectCollection("permisionmapentry").addNew();
        // A type A row maps an operation key, here audit, to a target permission item.
        row.set("ctrltype", "A");
        row.set("soperatekey", "audit");
        row.set("tpermisionkey", p1);
        row = config.getDynamicObjectCollection("permisionmapentry").addNew();
        // A type B row maps a source permission item, here 502, to a target item.
        row.set("ctrltype", "B");
        row.set("spermisionkey", p2);
        row.set("tpermisionkey", p2);
        SaveServiceHelper.save(new DynamicObject[]{config});
        Perms.itemName("501", "Audit P1");
        Session.user(7L);
        // User 7 holds only item 999 on the workbench, for org 1, so neither 501 nor 502 is
        // granted.
        Perms.grant(7L, "mpdm_je_wb1", "999", 1L);

        // Audit hits the type A row and 501 is missing, so the answer is false plus a tip built
        // from the display name WB1 and the item name Audit P1.
        Map<String, Object> denied = WorkBenchPermissionUtils.checkPermission("mpdm_je_wb1", "pom_mftorder", "x", "audit");
        assertEquals(Map.of("hasPermission", false, "tipMsg", "无“WB1”的“Audit P1”权限，请联系管理员。"), denied);
        // Neither save nor item x matches a row, so access is allowed.
        assertEquals(Map.of("hasPermission", true), WorkBenchPermissionUtils.checkPermission("mpdm_je_wb1", "pom_mftorder", "x", "save"));
        // Item 502 hits the type B row, whose target 502 the user lacks.
        assertEquals(false, WorkBenchPermissionUtils.checkPermission("mpdm_je_wb1", "pom_mftorder", "502", "save").get("hasPermission"));
        // Another inner page, or a workbench with no config, has no mapping and is allowed.
        assertEquals(Map.of("hasPermission", true), WorkBenchPermissionUtils.checkPermission("mpdm_je_wb1", "sfc_other", "502", "audit"));
        assertEquals(Map.of("hasPermission", true), WorkBenchPermissionUtils.checkPermission("mpdm_je_nometa", "pom_mftorder", "x", "audit"));
        Perms.grant(7L, "mpdm_je_wb1", "501", 1L);
        assertEquals(Map.of("hasPermission", true), WorkBenchPermissionUtils.checkPermission("mpdm_je_wb1", "pom_mftorder", "x", "audit"));
        // A config whose enable is 0 is ignored, so even the 502 mapping stops applying.
        config.set("enable", "0");
        SaveServiceHelper.save(new DynamicObject[]{config});
        assertEquals(Map.of("hasPermission", true), WorkBenchPermissionUtils.checkPermission("mpdm_je_wb1", "pom_mftorder", "502", "x"));
    }

    @Test
    void e20ChildPagesWithRelaxedRights() {
        View view = new View("mpdm_je_wb1", null);
        ListShowParameter child = new ListShowParameter();
        // The view carries no fromworkbench, so nothing is passed on and hasRight stays false.
        WorkBenchPermissionUtils.shipPermissionCondition(view, child);
        assertTrue(child.getCustomParams().isEmpty());
        assertFalse(child.isHasRight());

        // skipPermission marks the child as opened from this view's form and turns off operation
        // right checks. It also sets hasRight, switches off org isolation and puts
        // WorkBenchPermissionChildPlugin first as a dynamic plugin.
        WorkBenchPermissionUtils.skipPermission(view, child);
        assertEquals(Map.of("fromworkbench", "mpdm_je_wb1", "FormOperate_SkipAllOpCheckRight", true), child.getCustomParams());
        assertTrue(child.isHasRight());
        assertEquals("kd.bd.mpdm.formplugin.workstation.WorkBenchPermissionChildPlugin",
                child.getFormConfig().getPlugins().get(0).getClassName());
        assertTrue(child.getFormConfig().getPlugins().get(0).isDynamicPlugin());
        assertFalse(child.isIsolationOrg());

        // a page opened from a workbench hands its workbench on; a list page names its bill form's entity
        view.getFormShowParameter().setCustomParam("fromworkbench", "wbX");
        FormShowParameter grandChild = new FormShowParameter();
        WorkBenchPermissionUtils.shipPermissionCondition(view, grandChild);
        assertEquals("wbX", grandChild.getCustomParams().get("fromworkbench"));
        // The declared entity type id of the bill form pom_mftorder_form is what getEntityId
        // returns for the list.
        Forms.declareEntityTypeId("pom_mftorder_form", "pom_mftorder");
        ListView list = new ListView("bos_list", "pom_mftorder_form");
        assertEquals("pom_mftorder", WorkBenchPermissionUtils.getEntityId(list));
    }

    @Test
    void e21DimensionKeyAndOrgFilter() {
        View view = new View("mpdm_je_wb1", null);
        // When control is on, the key is the field name after its dot, or the whole name when
        // there is no dot. Control off, or a field written "null", gives an empty string.
        assertEquals("org", WorkBenchPermissionUtils.getInnerPageDimensionKeyIfControl(view));
        Entities.entity("mpdm_je_wb2").permission("entryentity.org", false);
        assertEquals("", WorkBenchPermissionUtils.getInnerPageDimensionKeyIfControl(new View("mpdm_je_wb2", null)));
        Entities.entity("mpdm_je_wb3").permission("null", true);
        assertEquals("", WorkBenchPermissionUtils.getInnerPageDimensionKeyIfControl(new View("mpdm_je_wb3", null)));
        Entities.entity("mpdm_je_wb4").permission("org", true);
        assertEquals("org", WorkBenchPermissionUtils.getInnerPageDimensionKeyIfControl(new View("mpdm_je_wb4", null)));

        for (long id = 1; id <= 3; id++) {
            save("bos_org", "id", id, "number", "O" + id);
        }
        Session.user(8L);
        // User 8 holds the right with this id on mpdm_je_wb1 for orgs 1 and 2 only, so the single
        // filter picks those two of the three orgs.
        Perms.grant(8L, "mpdm_je_wb1", "47150e89000000ac", 1L, 2L);
        List<QFilter> filters = WorkBenchPermissionUtils.getWorkBenchOrgFilter("mpdm_je_wb1");
        assertEquals(1, filters.size());
        List<Long> ids = new ArrayList<>();
        QueryServiceHelper.query("bos_org", "id", filters.toArray(new QFilter[0])).forEach(o -> ids.add(o.getLong("id")));
        assertEquals(List.of(1L, 2L), ids);
        assertTrue(WorkBenchPermissionUtils.getWorkBenchOrgFilter("mpdm_je_wb2").isEmpty()); // no main org
        // Once the user holds the right for every org, no filter is returned at all.
        Perms.grantAllOrgs(8L, "mpdm_je_wb1", "47150e89000000ac");
        assertTrue(WorkBenchPermissionUtils.getWorkBenchOrgFilter("mpdm_je_wb1").isEmpty());
    }
}
