package kd.bd.mpdm.common.mftorder.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;

/** Entity declarations and small savers shared by the stock-generation tests (B1-B13). */
final class StockFixture {
    private StockFixture() {
    }

    /** Declares the order, order-entry reference, stock, transaction type, units and material types. */
    static void declare() {
        Entities.basedata("bd_measureunits").integer("precision").text("precisionaccount");
        Entities.basedata("bos_org");
        Entities.basedata("mpdm_transactproduct").text("deduction").bool("isprocedure").bool("isconsiderloss")
                .text("stockmaterials").bool("showjump").text("backflushtime").bool("isinnerprocess")
                .bool("bomexpandconfig").text("materialsource").type().setOpen(true);
        Entities.basedata("mpdm_workcenter").ref("warehouse", "bd_warehouse").ref("location", "bd_location");
        Entities.basedata("bd_materialmftinfo").ref("masterid", "bd_material").bool("isstockallot").type().setOpen(true);
        Entities.basedata("pom_mftorderentry").ref("workcenter", "mpdm_workcenter").text("bizstatus")
                .text("planstatus").text("taskstatus").text("pickstatus").type().setOpen(true);
        Entities.bill("pom_mftorder").ref("org", "bos_org").ref("transactiontype", "mpdm_transactproduct")
                .entry("treeentryentity", e -> e.ref("material", "bd_materialmftinfo").ref("materielmasterid", "bd_material")
                        .ref("workcenter", "mpdm_workcenter").decimal("qty").decimal("baseqty").decimal("quainwaqty")
                        .decimal("unquainwaqty").decimal("scrinwaqty").decimal("reportqty").text("bizstatus")
                        .text("planstatus").text("taskstatus").text("pickstatus").date("planbegintime")
                        .date("planendtime").date("expendbomtime").type().setOpen(true))
                .type().setOpen(true);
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
                        .type().setOpen(true))
                .type().setOpen(true);
    }

    static DynamicObject unit(int precision, String account) {
        DynamicObject unit = BusinessDataServiceHelper.newDynamicObject("bd_measureunits");
        unit.set("precision", precision);
        unit.set("precisionaccount", account);
        return save(unit);
    }

    static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    static DynamicObject basedata(String entity, Object... pairs) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, pairs);
        return save(obj);
    }

    static DynamicObject set(DynamicObject obj, Object... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            obj.set((String) pairs[i], v instanceof Integer && !"precision".equals(pairs[i]) ? new BigDecimal((Integer) v) : v);
        }
        return obj;
    }

    static BigDecimal dec(String v) {
        return new BigDecimal(v);
    }
}
