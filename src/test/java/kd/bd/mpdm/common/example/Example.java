/*
 * main runs three independent demos in sequence and prints one line for each. Each demo has its
 * own ordering need: the formula parameter is registered on the ExprContext before execute,
 * mpdm_manusystem is declared before newDynamicObject can build it, and the parameter record is
 * saved before the switch is read.
 */
package kd.bd.mpdm.common.example;

import java.util.HashMap;
import java.util.Map;

import kd.bd.mpdm.common.fomula.Expr;
import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.manusys.ManuSysParamUtils;
import kd.bd.mpdm.common.mftreport.ReportValidatorUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;

/**
 * The library's short example: a little made-up data saved into the platform stand-in, and three
 * jobs called through the library (a rule formula, a report-to-order entity mapping and a
 * manufacturing-system switch read from the store).
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // a rule formula over the shipper's data
        Map<String, Object> shipper = new HashMap<>();
        shipper.put("qty", 5);
        ExprContext context = new ExprContext();
        // The name given here is what @shipperData in the formula refers to, and #qty selects the
        // map key. With qty 5 the condition 5 > 3 holds, so the result is 'big'.
        context.addPreDefinedParam("shipperData", shipper);
        String formula = "if (@shipperData.#qty > 3) return 'big'; else return 'small';";
        System.out.println("formula  " + formula + " -> " + new Expr(formula).execute(context));
        // Multiplication binds first: 6 + 20 gives 26.
        System.out.println("formula  2*3+4*5 -> " + new Expr("2*3+4*5").execute(new ExprContext()));

        // the order entity of a report entity
        System.out.println("order of om_processreport -> " + ReportValidatorUtils.getOrderKeyByReportKey("om_processreport"));

        // a switch of the manufacturing system parameters, saved into the stand-in's store
        Entities.basedata("mpdm_manusystem").entry("entryentity",
            e -> e.text("attrkeycaption").bool("isenable").text("attrvalue"));
        // The record number "mmcconfig" and the row caption "wtoMustInput" with isenable true are
        // the values placed in the store; they are saved before the read on the last line.
        DynamicObject param = BusinessDataServiceHelper.newDynamicObject("mpdm_manusystem");
        param.set("number", "mmcconfig");
        DynamicObject row = param.getDynamicObjectCollection("entryentity").addNew();
        row.set("attrkeycaption", "wtoMustInput");
        row.set("isenable", true);
        row.set("attrvalue", "true");
        SaveServiceHelper.save(new DynamicObject[] {param});
        System.out.println("wtoMustInput enabled -> " + ManuSysParamUtils.isWtoMustInputEnabled());
    }
}
