/*
 * Finds warehouses of a logistics org from im_warehousesetup records and limits a warehouse F7
 * selector to them. The id lookups load setup records through the cache with org and status
 * filters and collect each record's warehouse primary key. The F7 handler reads the org from the
 * row being edited, cancels with a tip when it is empty, and otherwise queries warehouse ids with
 * the org, enable and start-status filters and adds an 'id in' filter to the list.
 */
package kd.bd.mpdm.common.mftorder.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class WarehouseHelper {

    private WarehouseHelper() {
    }


    /**
     * Same filters and result as getAllFinishInitWarehouseIDs.
     */
    public static Long[] getAllWarehouseIDs(final Long orgID) {
        return getAllFinishInitWarehouseIDs(orgID);
    }

    /**
     * 提供初始化状态为初始化中(A)的仓库ID（如无仓库设置，维度值设置为NULL）。
     *
     * @param orgID - 物流组织ID
     * @return Long[]
     */
    @Deprecated
    public static Long[] getAllUnFinishInitWarehouseIDs(final Long orgID) {
        final QFilter qFilter1 = new QFilter("org.id", "=", orgID);
        final QFilter qFilter2 = new QFilter("initstatus", "=", "A");

        final Map whsSetupMap = BusinessDataServiceHelper.loadFromCache("im_warehousesetup",
                new QFilter[]{qFilter1, qFilter2});
        return getWarehouseID(whsSetupMap);
    }

    /**
     * 提供已启用且启动状态为B的仓库ID。
     *
     * @param orgId 物流组织ID
     * @return Long[]
     */
    public static Long[] getAllFinishInitWarehouseIDs(final Long orgId) {
        final QFilter qFilter1 = new QFilter("org.id", "=", orgId);
        final QFilter qFilter3 = new QFilter("enable", "=", "1");
        final QFilter qFilter4 = new QFilter("startstatus", "=", "B");

        final Map whsSetupMap = BusinessDataServiceHelper.loadFromCache("im_warehousesetup",
                new QFilter[]{qFilter1, qFilter3, qFilter4});
        return getWarehouseID(whsSetupMap);
    }

    /**
     * When no setup matched, returns a one-element array holding null rather than an empty array,
     * giving callers a null dimension value; setups without a warehouse are skipped, so a
     * non-empty map can still yield an empty array.
     */
    private static Long[] getWarehouseID(final Map<Object, DynamicObject> whsSetupMap) {
        if (whsSetupMap == null || whsSetupMap.isEmpty()) {
            return new Long[]{null};
        }
        final List<Long> warehouseIDs = new ArrayList<Long>();
        final Iterator whsSetupIterator = whsSetupMap.values().iterator();
        while (whsSetupIterator.hasNext()) {
            final Object whsSetup = whsSetupIterator.next();
            if (((DynamicObject) whsSetup).getDynamicObject("warehouse") != null) {
                warehouseIDs.add((Long) ((DynamicObject) whsSetup).getDynamicObject("warehouse").getPkValue());
            }
        }
        return warehouseIDs.toArray(new Long[0]);
    }

    /**
     * 添加仓库的F7过滤事件
     *
     * @param plugin    表单插件
     * @param e         BeforeF7SelectEvent事件
     * @param supplyOrg 供应组织字段
     * @param warnMsg   供应组织为空时提示的消息
     */
    public static void warehouseBeforeF7Select(AbstractBillPlugIn plugin, final BeforeF7SelectEvent e, final String supplyOrg, final String warnMsg) {
        int rowIndex = e.getRow();
        // The org is read at e.getRow(), the entry row the F7 was opened from.
        final DynamicObject org = (DynamicObject) plugin.getView().getModel().getValue(supplyOrg, rowIndex);
        if (org == null) {
            plugin.getView().showTipNotification(warnMsg);
            // Cancelling the event keeps the unfiltered list from showing while no org is chosen.
            e.setCancel(true);
        } else {
            // 1、仓库设置-按所选组织过滤
            final QFilter orgFilter = new QFilter("org.id", "=", org.getPkValue());
            // 3、启用状态，注意查询的字段的名称
            final QFilter qfilter = new QFilter("startstatus", "=", "B");
            final QFilter enableFilter = new QFilter("enable", "=", "1");
            final DynamicObjectCollection col = QueryServiceHelper.query("im_warehousesetup", "warehouse.id",
                    new QFilter[]{orgFilter, qfilter, enableFilter});
            // The Set drops warehouse ids repeated across setups; when no setup matches, the 'in'
            // filter gets an empty set.
            final Set<Object> warehouseIds = col.stream().map(x -> x.get("warehouse.id")).collect(Collectors.toSet());
            // 综合过滤条件, 给字段添加 F7过滤
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            // The filter is added to the list's existing filters instead of replacing them, so
            // filters set elsewhere still apply.
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", warehouseIds));
        }
    }

}
