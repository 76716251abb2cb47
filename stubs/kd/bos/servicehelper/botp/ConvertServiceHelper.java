/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Botp;

public class ConvertServiceHelper {
    /** Converts the selected source rows by the rule the host declared (Botp.rule) into new, unsaved target bills. */
    public static ConvertOperationResult push(PushArgs args) {
        // Only rules declared through Botp.rule can be found here, unlike the platform, whose
        // conversion rules are metadata configured between the source and target bills.
        Botp.Rule rule = Botp.find(args.getRuleId());
        if (rule == null || !rule.source.equals(args.getSourceEntityNumber()) || !rule.target.equals(args.getTargetEntityNumber())) {
            String message = "No conversion rule " + args.getRuleId() + " from " + args.getSourceEntityNumber() + " to " + args.getTargetEntityNumber() + ".";
            return new ConvertOperationResult(false, message, Collections.emptyList(), Collections.emptyList());
        }
        Map<String, List<ListSelectedRow>> bySource = new LinkedHashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            bySource.computeIfAbsent(String.valueOf(row.getPrimaryKeyValue()), k -> new ArrayList<>()).add(row);
        }
        List<SourceBillReport> reports = new ArrayList<>();
        List<DynamicObject> targets = new ArrayList<>();
        for (List<ListSelectedRow> selected : bySource.values()) {
            Object pk = selected.get(0).getPrimaryKeyValue();
            DynamicObject src = BusinessDataServiceHelper.loadSingle(pk, rule.source);
            if (src == null) {
                reports.add(new SourceBillReport(pk, "Source bill " + pk + " of " + rule.source + " not found."));
                continue;
            }
            List<DynamicObject> rows = selectedRows(src.getDynamicObjectCollection(rule.sourceEntry), selected);
            if (rows == null) {
                reports.add(new SourceBillReport(pk, "Selected " + rule.sourceEntry + " rows of " + rule.source + " " + pk + " not found."));
                continue;
            }
            if (rule.perRow()) {
                rows.forEach(r -> targets.add(target(rule, src, Collections.singletonList(r))));
            } else {
                targets.add(target(rule, src, rows));
            }
            reports.add(new SourceBillReport(pk, null));
        }
        boolean success = reports.stream().allMatch(SourceBillReport::isFullSuccess);
        return new ConvertOperationResult(success, "", reports, targets);
    }

    /** The selected rows (all rows when a selection names no row); null when one is missing. */
    private static List<DynamicObject> selectedRows(DynamicObjectCollection rows, List<ListSelectedRow> selected) {
        List<DynamicObject> result = new ArrayList<>();
        for (ListSelectedRow sel : selected) {
            if (sel.getEntryPrimaryKeyValue() == null) {
                return new ArrayList<>(rows);
            }
            DynamicObject row = rows.stream().filter(r -> String.valueOf(r.getPkValue()).equals(String.valueOf(sel.getEntryPrimaryKeyValue())))
                    .findFirst().orElse(null);
            if (row == null) {
                return null;
            }
            result.add(row);
        }
        return result;
    }

    private static DynamicObject target(Botp.Rule rule, DynamicObject src, List<DynamicObject> rows) {
        DynamicObject target = BusinessDataServiceHelper.newDynamicObject(rule.target);
        copySameNamed(src, target);
        rule.maps.forEach((tf, sf) -> target.set(tf, sf.startsWith(rule.sourceEntry + ".")
                ? rows.get(0).get(sf.substring(rule.sourceEntry.length() + 1)) : src.get(sf)));
        Long rowTableId = EntityMetadataCache.loadTableDefine(rule.source, rule.sourceEntry).getTableId();
        DynamicObjectCollection targetRows = target.getDynamicObjectCollection(rule.targetEntry);
        for (DynamicObject row : rows) {
            DynamicObject targetRow = targetRows.addNew();
            copySameNamed(row, targetRow);
            link(targetRow, rule.targetEntry + "_lk", rowTableId, src.getPkValue(), row.getPkValue());
        }
        link(target, "billhead_lk", EntityMetadataCache.loadMainTableDefine(rule.source).getTableId(), src.getPkValue(), src.getPkValue());
        return target;
    }

    /** Copies the values of same-named fields, leaving out the pk, seq, billno, billstatus and entries. */
    private static void copySameNamed(DynamicObject from, DynamicObject to) {
        for (IDataEntityProperty prop : from.getDataEntityType().getProperties()) {
            String name = prop.getName();
            Object value = from.get(name);
            if (to.containsProperty(name) && !(value instanceof DynamicObjectCollection)
                    && !List.of("id", "seq", "billno", "billstatus").contains(name)) {
                to.set(name, value);
            }
        }
    }

    /** Adds a link row to the link entry key of owner (when owner's type has that link entry). */
    private static void link(DynamicObject owner, String key, Long tableId, Object billId, Object rowId) {
        if (owner.containsProperty(key)) {
            DynamicObject link = owner.getDynamicObjectCollection(key).addNew();
            link.set(key + "_stableid", tableId);
            link.set(key + "_sbillid", billId);
            link.set(key + "_sid", rowId);
        }
    }
}
