/*
 * Shared set-up for the stock tests. declare registers the entity types read by the order, stock
 * and transaction-type code. declareBom adds the BOM, route and allocation types and answers the
 * pdm query services from saved data. The small helpers create, fill and save objects. Tests call
 * StandIn.reset, then declare (and declareBom when needed), and then build data with basedata,
 * set, unit and save; the query handlers read whatever has been saved by the time the code under
 * test calls them. headLinks and entryLinks add link rows to a type that is already declared, so
 * they must run after that entity's declaration.
 */
package kd.bd.mpdm.common.mftorder.utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

/** Entity declarations and small savers shared by the stock-generation tests. */
final class StockFixture {
    private StockFixture() {
    }

    /** Declares the order, order-entry reference, stock, transaction type, units and material types. */
    static void declare() {
        // declarations survive StandIn.reset: every type written here is declared here (open) so that other
        // classes' declarations of the same names cannot change these tests
        for (String name : new String[]{"bos_org", "bd_warehouse", "bd_location", "mpdm_replaceplan", "pdm_expandconfig",
                "mpdm_operation"}) {
            // Referenced types with no declared fields. Because they are open, tests can set
            // number, id or any other field on them.
            Entities.basedata(name).type().setOpen(true);
        }
        Entities.basedata("bd_material").ref("masterid", "bd_material").type().setOpen(true);
        Entities.basedata("mpdm_materialplan").ref("masterid", "bd_material").ref("createorg", "bos_org")
                .text("wastagerateformula").type().setOpen(true);
        Entities.bill("sfc_manftech").ref("mftentryseq", "pom_mftorderentry")
                .entry("oprentryentity", e -> e.text("oprno").text("oprparent").decimal("oprtotalreportbaseqty").type().setOpen(true))
                .type().setOpen(true);
        // precision is an integer field, which is why set leaves Integer values under that key
        // unconverted.
        Entities.basedata("bd_measureunits").integer("precision").text("precisionaccount").type().setOpen(true);
        Entities.basedata("mpdm_transactproduct").text("deduction").bool("isprocedure").bool("isconsiderloss")
                .text("stockmaterials").bool("showjump").text("backflushtime").bool("isinnerprocess")
                .ref("bomexpandconfig", "pdm_expandconfig").text("materialsource").type().setOpen(true);
        Entities.basedata("mpdm_workcenter").ref("warehouse", "bd_warehouse").ref("location", "bd_location").type().setOpen(true);
        Entities.basedata("bd_materialmftinfo").ref("masterid", "bd_material").bool("isstockallot").type().setOpen(true);
        Entities.basedata("pom_mftorderentry").ref("workcenter", "mpdm_workcenter").text("bizstatus")
                .text("planstatus").text("taskstatus").text("pickstatus").type().setOpen(true);
        // The order bill keeps its quantities, statuses and plan dates on treeentryentity rows.
        // Tests fill these decimals with Integers through set, which turns them into BigDecimal.
        Entities.bill("pom_mftorder").ref("org", "bos_org").ref("transactiontype", "mpdm_transactproduct")
                .entry("treeentryentity", e -> e.ref("material", "bd_materialmftinfo").ref("materielmasterid", "bd_material")
                        .ref("workcenter", "mpdm_workcenter").decimal("qty").decimal("baseqty").decimal("quainwaqty")
                        .decimal("unquainwaqty").decimal("scrinwaqty").decimal("reportqty").text("bizstatus")
                        .text("planstatus").text("taskstatus").text("pickstatus").date("planbegintime")
                        .date("planendtime").date("expendbomtime").ref("bomid", "pdm_mftbom").ref("processroute", "pdm_route")
                        .type().setOpen(true))
                .type().setOpen(true);
        // The stock bill's head fields tie it to the order entry and the transaction type. Its
        // stockentry rows hold per-component quantities plus replacement, operation, warehouse and
        // parent-link fields.
        Entities.bill("pom_mftstock").ref("org", "bos_org").ref("transactiontypeid", "mpdm_transactproduct")
                .ref("orderentryid", "pom_mftorderentry").ref("productid", "bd_materialmftinfo").text("orderid").text("orderno").decimal("baseqty")
                .text("orderstatus")
                .decimal("extraratioqtyfield").decimal("lackraitioqtyfield").decimal("actissueqtyfield")
                .decimal("cansendqtyfield").decimal("standqtyfield_qty").decimal("demandqtyfield")
                .decimal("issinhighlimitfield").decimal("issinlowlimitfield").text("backflushtimefield")
                .entry("stockentry", e -> e.ref("materialid", "bd_materialmftinfo").ref("materialunitid", "bd_measureunits")
                        .text("qtytype").decimal("useratio").decimal("qtynumerator").decimal("qtydenominator")
                        .decimal("fixscrap").decimal("scraprate").text("wastagerateformula").decimal("standqty")
                        .decimal("demandqty").decimal("issinhighlimit").decimal("issinlowlimit").decimal("extraratioqty")
                        .decimal("lackraitioqty").decimal("actissueqty").decimal("feedingqty").decimal("rejectedqty")
                        .decimal("scrapqty").decimal("cansendqty").decimal("unissueqty").decimal("useqty")
                        .decimal("wipqty").bool("iscannegative").text("processseq").text("oprno").text("issuemode")
                        .text("backflushtime").text("isbackflush").ref("replaceplan", "mpdm_replaceplan")
                        .text("newreplacegroupid").text("pid").bool("isbomextend").text("sourcetype")
                        .ref("oprworkcenter", "mpdm_workcenter").ref("warehouseid", "bd_warehouse")
                        .ref("location", "bd_location").ref("supplyorgid", "bos_org").ref("parentmaterial", "bd_materialmftinfo")
                        .longField("pstockentryid").integer("priority").bool("ismainreplace").bool("entryisreplace")
                        .longField("bomentryid").date("demanddate").links().type().setOpen(true))
                .type().setOpen(true);
    }

    /** Declares the BOM, route and process-allocation types and answers the pdm query services from the store. */
    static void declareBom() {
        Entities.bill("pdm_mftbom").ref("material", "bd_material")
                .entry("entry", e -> e.ref("entrymaterial", "bd_material").ref("entryunit", "bd_measureunits")
                        .decimal("entryqtynumerator").decimal("entryqtydenominator").text("entryqtytype")
                        .date("entryvaliddate").date("entryinvaliddate").decimal("entryleadtime").integer("reppriority")
                        .bool("entryisreplace").type().setOpen(true))
                .type().setOpen(true);
        Entities.bill("pdm_route").entry("processentry", e -> e.text("parent").text("operationno")
                .ref("workcenter", "mpdm_workcenter").type().setOpen(true)).type().setOpen(true);
        Entities.bill("pdm_promaterdtb").ref("bom", "pdm_mftbom").ref("route", "pdm_route").date("effectdate")
                .date("invaliddate").text("distribut")
                .entry("workprocedure", e -> e.text("operationno").text("processseq").text("machtype").ref("operationnum", "mpdm_operation"))
                .entry("dtbmaterentry", e -> e.decimal("dtballocatqty").decimal("dtballocatqtydeno")
                        .longField("dtballocatbomid").longField("dtballocatbomentryid").text("dtballocatoperationno")
                        .text("dtballocatprocessseq").text("dtballocatmachtype").text("dtballocatoperaname")
                        .ref("dtballocatoperationnum", "mpdm_operation"))
                .entry("notallocatentry", e -> e.longField("pid").decimal("nallocatqty").decimal("nallocatqtydeno")
                        .decimal("nallocatmole").decimal("nallocatdeno").bool("nallocatisjumplevel")
                        .longField("nallocatbomid").longField("nallocatbomentryid"))
                .type().setOpen(true);
        // queryBomCacheById loads the BOM whose id is the first argument. queryBomEntryBySet scans
        // the entry rows of every saved BOM and returns, keyed by primary key, those whose id is
        // in the given set. Any other method throws, so an unexpected call shows up as a failure.
        StandIn.register("dispatch:mmc/pdm/MsBomQueryService", (StandIn.Handler) (method, args) -> {
            if ("queryBomCacheById".equals(method)) {
                return BusinessDataServiceHelper.loadSingle(args[0], "pdm_mftbom");
            }
            if ("queryBomEntryBySet".equals(method)) {
                Map<Long, DynamicObject> rows = new HashMap<>();
                for (DynamicObject bom : Store.all("pdm_mftbom")) {
                    for (DynamicObject row : Store.load(bom).getDynamicObjectCollection("entry")) {
                        if (((Set<?>) args[0]).contains(row.getPkValue())) {
                            rows.put((Long) row.getPkValue(), row);
                        }
                    }
                }
                return rows;
            }
            throw new UnsupportedOperationException(method);
        });
        // Whatever method is called, the route service loads pdm_route by the first argument.
        StandIn.register("dispatch:mmc/pdm/MsProcessRouteQueryService",
                (StandIn.Handler) (method, args) -> BusinessDataServiceHelper.loadSingle(args[0], "pdm_route"));
        // The allocation service returns the single pdm_promaterdtb whose bom and route equal the
        // two arguments.
        StandIn.register("dispatch:mmc/pdm/MsProMaterdtbQueryService", (StandIn.Handler) (method, args) ->
                BusinessDataServiceHelper.loadSingle("pdm_promaterdtb",
                        new QFilter[]{new QFilter("bom", "=", args[0]), new QFilter("route", "=", args[1])}));
    }

    /**
     * precision is set directly as an int rather than through set, and the unit is saved before it
     * is returned.
     */
    static DynamicObject unit(int precision, String account) {
        DynamicObject unit = BusinessDataServiceHelper.newDynamicObject("bd_measureunits");
        unit.set("precision", precision);
        unit.set("precisionaccount", account);
        return save(unit);
    }

    /**
     * Saves one object and returns the same instance, so building and saving can be chained.
     */
    static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * Creates, fills and saves a basedata object in one call. With no pairs it is saved empty,
     * which tests use when only its identity matters.
     */
    static DynamicObject basedata(String entity, Object... pairs) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, pairs);
        return save(obj);
    }

    static DynamicObject set(DynamicObject obj, Object... pairs) {
        // Walks the key/value pairs, and the i + 1 bound ignores a trailing key that has no value.
        // Integer values become BigDecimal because the quantity fields are decimals, except under
        // precision, which is an integer field; Long ids and all other values pass through
        // unchanged.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            obj.set((String) pairs[i], v instanceof Integer && !"precision".equals(pairs[i]) ? new BigDecimal((Integer) v) : v);
        }
        return obj;
    }

    /**
     * Parses exact decimal text, so dec("0.2") is exactly two tenths, unlike a double.
     */
    static BigDecimal dec(String v) {
        return new BigDecimal(v);
    }

    /** Adds the head link rows (billhead_lk) to the declared type of the entity. */
    static void headLinks(String entity) {
        links(Entities.type(entity), "billhead_lk");
    }

    /** Adds the link rows of an entry (entry + "_lk") to the declared type of the entity. */
    static void entryLinks(String entity, String entry) {
        // The entry is looked up by key among the entity's declared entries, so that entry must
        // already be declared.
        links(Entities.type(entity).getAllEntities().get(entry), entry + "_lk");
    }

    /**
     * Builds an entry type named key whose rows carry three long fields, key_stableid, key_sbillid
     * and key_sid, and attaches it to owner as a property under the same key. The link assertions
     * read fields named this way, such as stockentry_lk_sid.
     */
    private static void links(EntityType owner, String key) {
        EntryType rows = new EntryType(key);
        rows.setParent(owner);
        for (String suffix : new String[] {"_stableid", "_sbillid", "_sid"}) {
            rows.addProperty(new LongProp(key + suffix));
        }
        owner.addProperty(new EntryProp(key, rows, false));
    }
}
