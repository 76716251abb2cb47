/*
 * Tests call declare() first and then build rules and configs with the savers, each of which saves
 * through SaveServiceHelper. matchRule and config set status C and enable "1", while transfer
 * leaves both unset. Rows are passed as string arrays, and the position of each element decides
 * the field it fills. transfer wraps each expression in a JSON object under the key expression.
 */
package kd.bd.mpdm.common.directdel;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;

/**
 * Shared data of the direct-delivery tests: the entity types of the match rule, field-mapping
 * rule, strategy config, direct-delivery bill and its source and target bills, as the platform
 * would declare them, and small savers for their objects.
 */
public final class DirectDelFixture {

    public static final long MATERIAL_DIM = 1297144450560277504L;
    public static final long REQTYPE_DIM = 2071880066375110656L;

    private DirectDelFixture() {
    }

    /**
     * Run this before the savers, which create objects of the types declared here.
     */
    public static void declare() {
        // entity metadata objects are keyed by the entity number
        Entities.entity("bos_entityobject").text("id").text("number");
        // colsmap pairs a source field with a target field, plus an optional expression.
        Entities.basedata("mpdm_dirdelimatch").ref("createorg", "bos_org")
            .ref("shippingobj", "bos_entityobject").ref("consigneeobj", "bos_entityobject").bool("isfault")
            .entry("colsmap", e -> e.text("shippingobjcol").text("consigneeobjcol").text("calexpr_tag", 2000));
        Entities.basedata("mrp_billfieldtransfer").ref("srcbill", "bos_entityobject")
            .ref("destbill", "bos_entityobject").bool("ismatchdim")
            .entry("entryentity", e -> e.text("converttype").text("destfieldflag").text("sourcefieldflag")
                .text("calculateexc_tag", 2000));
        // The strategy config nests field names in two levels: entryentity holds one row per bill
        // entity, and its subentryentity holds one row per dimension.
        Entities.basedata("bd_manustrconfig").entry("entryentity", e -> e.ref("billentity", "bos_entityobject")
            .entry("subentryentity", s -> s.longField("dimension").text("field")));
        Entities.basedata("bd_requiretype").mulref("invisolation", "mpdm_dimension");
        Entities.basedata("bd_material").text("configproperties");
        Entities.basedata("bd_materialinventoryinfo").ref("masterid", "bd_material").bool("enablelot");
        Entities.basedata("pom_mftorderentry").bool("directsend").text("bizstatus").text("taskstatus")
            .text("planstatus");
        Entities.bill("pom_mftorderreport").ref("org", "bos_org").entry("sumentry", e -> e
            .ref("material", "bd_material").ref("requiretype", "bd_requiretype").ref("tracknumber", "bd_tracknumber")
            .ref("manufactureentryid", "pom_mftorderentry").ref("unit", "bd_measureunits")
            .ref("materialinv", "bd_materialinventoryinfo")
            .ref("baseunit", "bd_measureunits").decimal("qualifybsqty").decimal("qualifywareqty")
            .bool("ischargeoffed").text("batchno").ref("lot", "bd_lot"));
        Entities.bill("pom_mftorder").entry("treeentryentity", e -> e.ref("warehouse", "bd_warehouse")
            .ref("location", "bd_location"));
        Entities.bill("pom_mftstock").ref("org", "bos_org").ref("orderentryid", "pom_mftorderentry")
            .text("orderno").entry("stockentry", e -> e.ref("materielmasterid", "bd_material")
                .ref("entryrequiretype", "bd_requiretype").ref("supplyorgid", "bos_org").decimal("unissueqty")
                .text("issuemode").decimal("qty").date("demanddate").ref("tracknumber", "bd_tracknumber"));
        // The direct-delivery bill has four entries: sou_entry for source rows and their
        // quantities; tar_entry for target rows with use and confirm base quantities; allo_entry
        // linking a source row to a target row with the allocated base quantity and the related
        // order and inbound bill ids; and sum_entry per material and tracking number.
        Entities.bill("pom_directdelbill").ref("org", "bos_org").ref("inventorg", "bos_org")
            .ref("billtype", "bos_billtype").ref("sourcebill", "bos_entityobject")
            .ref("targetbill", "bos_entityobject").date("bizdate").text("directdeltstatus").bool("complete")
            .ref("directdelrule", "mpdm_dirdelimatch").ref("creator", "bos_user").datetime("createtime")
            .entry("sou_entry", e -> e.text("sou_billno").longField("sou_billid").longField("sou_entryid")
                .text("sou_materialtype").ref("sou_mainmaterial", "bd_material")
                .ref("sou_materialinv", "bd_materialinventoryinfo").ref("sou_storeorg", "bos_org")
                .ref("sou_warehouse", "bd_warehouse").ref("sou_location", "bd_location").text("batchno")
                .ref("lot", "bd_lot").ref("sou_unit", "bd_measureunits").ref("sou_baseunit", "bd_measureunits")
                .decimal("sou_candirdelqty").decimal("sou_candirdelbaseqty").decimal("sou_dirdelqty")
                .decimal("sou_dirdelbaseqty").decimal("sou_alloqty").decimal("sou_allobaseqty"))
            .entry("tar_entry", e -> e.text("tar_billno").longField("tar_billid").longField("tar_entryid")
                .text("tar_orderno").date("tar_demanddate").ref("tar_mainmaterial", "bd_material")
                .ref("tar_tracknumber", "bd_tracknumber").decimal("tar_usebaseqty").decimal("tar_confirmbaseqty"))
            .entry("allo_entry", e -> e.text("allo_materialtype").decimal("allo_allobaseqty")
                .longField("allo_sourceid").longField("allo_targetid").longField("proorderid")
                .longField("proorderentryid").longField("manuinbillid").longField("manuinbillentryid")
                .longField("purinbillid").longField("purinbillentryid"))
            .entry("sum_entry", e -> e.ref("sum_material", "bd_material").ref("sum_tracenumber", "bd_tracknumber")
                .decimal("sum_usebaseqty").decimal("sum_confirmbaseqty"));
    }

    /**
     * Returns the object it saved, so calls can be nested.
     */
    public static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /** An audited, enabled match rule; each colsmap row is {source field, target field, expression}. */
    public static DynamicObject matchRule(long id, long org, String src, String tar, boolean isfault, String[]... cols) {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("mpdm_dirdelimatch");
        rule.set("id", id);
        // The number is derived from the id: id 3 gives R3.
        rule.set("number", "R" + id);
        rule.set("status", "C");
        rule.set("enable", "1");
        rule.set("createorg", org);
        // Source and target are given as entity numbers, which resolve through the
        // bos_entityobject declaration.
        rule.set("shippingobj", src);
        rule.set("consigneeobj", tar);
        rule.set("isfault", isfault);
        for (String[] col : cols) {
            DynamicObject row = rule.getDynamicObjectCollection("colsmap").addNew();
            row.set("shippingobjcol", col[0]);
            row.set("consigneeobjcol", col[1]);
            // A two-element row leaves the expression null. For example, {"qty", "qty"} maps a
            // field directly, while {"a", "b", "x*2"} adds an expression.
            row.set("calexpr_tag", col.length > 2 ? col[2] : null);
        }
        return save(rule);
    }

    /** A field-mapping rule; each row is {converttype, dest field, source field or expression}. */
    public static DynamicObject transfer(String src, String dest, boolean matchDim, String[]... rows) {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("mrp_billfieldtransfer");
        rule.set("srcbill", src);
        rule.set("destbill", dest);
        rule.set("ismatchdim", matchDim);
        DynamicObjectCollection entries = rule.getDynamicObjectCollection("entryentity");
        for (String[] r : rows) {
            DynamicObject row = entries.addNew();
            row.set("converttype", r[0]);
            row.set("destfieldflag", r[1]);
            // converttype "0" copies a source field, so r[2] goes to sourcefieldflag; any other
            // type treats r[2] as an expression.
            if ("0".equals(r[0])) {
                row.set("sourcefieldflag", r[2]);
            } else {
                // Example: the expression x+1 is stored as {"expression":"x+1"}.
                row.set("calculateexc_tag", "{\"expression\":\"" + r[2] + "\"}");
            }
        }
        return save(rule);
    }

    /** An enabled, audited strategy config row naming the field of one dimension of a bill. */
    public static void config(String bill, long dimension, String field) {
        // Each call saves a separate config object holding one bill row with one dimension row.
        DynamicObject cfg = BusinessDataServiceHelper.newDynamicObject("bd_manustrconfig");
        cfg.set("status", "C");
        cfg.set("enable", "1");
        DynamicObject row = cfg.getDynamicObjectCollection("entryentity").addNew();
        row.set("billentity", bill);
        DynamicObject sub = row.getDynamicObjectCollection("subentryentity").addNew();
        sub.set("dimension", dimension);
        sub.set("field", field);
        save(cfg);
    }

    /**
     * Shorthand for BigDecimal.valueOf; dec(5) gives 5 with scale 0.
     */
    public static BigDecimal dec(long v) {
        return BigDecimal.valueOf(v);
    }
}
