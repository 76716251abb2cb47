/*
 * Collects everything one stock generation run reads and produces, so the steps of that run share
 * one object instead of passing many maps around. Results are gathered by changing the lists, set
 * and maps that the getters return. Only the base-data caches from orderEntryBaseMap down can be
 * replaced whole, through setters. Orders, entries and transaction types are written straight into
 * package-private maps by code in the same package, keyed by order entry id or transaction type
 * id. Org-and-material lookups read a two-level map, org id first and master id second, and work
 * centers are fetched on demand and remembered.
 */
package kd.bd.mpdm.common.mftorder.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.mftorderbom.utils.BomBaseData;
import kd.bd.mpdm.common.query.helper.WorkcenterQueryHelper;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Data of one stock generation run, built by CreateStockUtils.getStocks: the orders and their
 * entries, the results (new, changed and deleted stocks, errors per order) and the base data
 * loaded while the stocks are expanded. Every map and list exists from construction.
 */
public class OrderBaseData {

    /**
     * Final and without setters: callers add new and changed stocks to the lists returned by
     * getSaveStocks and getUpdateStocks.
     */
    private final List<DynamicObject> saveStocks = new ArrayList<>(16);
    private final List<DynamicObject> updateStocks = new ArrayList<>(16);
    // order entry ids whose stocks are deleted
    private final Set<Long> deleteOrderEntryIds = new HashSet<>(16);
    // order pk -> String.valueOf(list of error texts)
    private final Map<Long, String> orderErrInfoMap = new HashMap<>(16);
    // order pk -> error texts, kept so that several errors of one order accumulate
    final Map<Long, List<String>> orderErrListMap = new HashMap<>(16);
    // order entry id -> order / order entry, filled by getStocks
    final Map<Long, DynamicObject> orderMap = new HashMap<>(16);
    final Map<Long, DynamicObject> orderEntryMap = new HashMap<>(16);
    // outsourcing transaction types (mpdm_transactout) by id, filled by getStocks
    final Map<Long, DynamicObject> wwTranMap = new HashMap<>(16);
    private final Map<Long, DynamicObject> bomEntryMap = new HashMap<>(16);
    /**
     * Two-level map with Long keys; there is no setter, so it is filled in place through its
     * getter.
     */
    private final Map<Long, Map<Long, DynamicObject>> orgMaterialPlanInfoMap = new HashMap<>(16);
    private final Map<String, Object> warehouseOrgMap = new HashMap<>(16);
    private final Map<Long, DynamicObject> wcBlackWHMap = new HashMap<>(16);
    /**
     * The maps from here on are not final: a setter replaces the whole map rather than merging
     * into it, and passing null makes the matching lookup throw NullPointerException.
     */
    private Map<Long, List<BomBaseData>> orderEntryBaseMap = new HashMap<>(16);
    /**
     * Org id -> map of master id -> value; getOrgMasterWast casts the inner value to String, so
     * any other type stored there fails with ClassCastException.
     */
    private Map<Long, Object> orgMasterWastMap = new HashMap<>(16);
    /**
     * Same layout as orgMasterWastMap, but the inner values are DynamicObject.
     */
    private Map<Long, Object> orgMaterialMftInfoMap = new HashMap<>(16);
    @SuppressWarnings("rawtypes")
    private Map orgMaterialRequretype = new HashMap<>(16);
    private Map<Long, Object> supplyMap = new HashMap<>(16);

    public List<DynamicObject> getSaveStocks() {
        return saveStocks;
    }

    public List<DynamicObject> getUpdateStocks() {
        return updateStocks;
    }

    public Set<Long> getDeleteOrderEntryIds() {
        return deleteOrderEntryIds;
    }

    public Map<Long, String> getOrderErrInfoMap() {
        return orderErrInfoMap;
    }

    public Map<Long, List<BomBaseData>> getOrderEntryBaseMap() {
        return orderEntryBaseMap;
    }

    public void setOrderEntryBaseMap(Map<Long, List<BomBaseData>> orderEntryBaseMap) {
        this.orderEntryBaseMap = orderEntryBaseMap;
    }

    public Map<Long, DynamicObject> getBomEntryMap() {
        return bomEntryMap;
    }

    /**
     * Null when getStocks registered no order under this entry id.
     */
    public DynamicObject getOrderByEntryId(Long orderEntryId) {
        return orderMap.get(orderEntryId);
    }

    public DynamicObject getOrderEntry(Long orderEntryId) {
        return orderEntryMap.get(orderEntryId);
    }

    /**
     * No caller sets an expansion time, so null: each entry's own expendbomtime is used.
     */
    public Date getExpendBomTime() {
        return null;
    }

    /**
     * Example: with orgMasterWastMap {10 -> {200 -> "A"}}, (10, 200) gives "A", while (11, 200)
     * and (10, 201) give null.
     */
    public String getOrgMasterWast(Long orgId, Long masterId) {
        return (String) getByOrgAndMaster(orgMasterWastMap, orgId, masterId);
    }

    public Map<Long, Object> getOrgMasterWastMap() {
        return orgMasterWastMap;
    }

    public void setOrgMasterWastMap(Map<Long, Object> orgMasterWastMap) {
        this.orgMasterWastMap = orgMasterWastMap;
    }

    public DynamicObject getOrgMaterialMftInfo(Long orgId, Long masterId) {
        return (DynamicObject) getByOrgAndMaster(orgMaterialMftInfoMap, orgId, masterId);
    }

    public Map<Long, Object> getOrgMaterialMftInfoMap() {
        return orgMaterialMftInfoMap;
    }

    public void setOrgMaterialMftInfoMap(Map<Long, Object> orgMaterialMftInfoMap) {
        this.orgMaterialMftInfoMap = orgMaterialMftInfoMap;
    }

    public Map<Long, Map<Long, DynamicObject>> getOrgMaterialPlanInfoMap() {
        return orgMaterialPlanInfoMap;
    }

    /**
     * Key String.valueOf(orgId) + masterId, value the requirement type id (Long).
     */
    @SuppressWarnings("rawtypes")
    public Map getOrgMaterialRequretype() {
        return orgMaterialRequretype;
    }

    @SuppressWarnings("rawtypes")
    public void setOrgMaterialRequretype(Map orgMaterialRequretype) {
        this.orgMaterialRequretype = orgMaterialRequretype;
    }

    public Object getSupply(Long orgId) {
        return supplyMap.get(orgId);
    }

    public Map<Long, Object> getSupplyMap() {
        return supplyMap;
    }

    public void setSupplyMap(Map<Long, Object> supplyMap) {
        this.supplyMap = supplyMap;
    }

    /**
     * Org id as text -> the org's fwarehousesource parameter.
     */
    public Map<String, Object> getWarehouseOrgMap() {
        return warehouseOrgMap;
    }

    /**
     * The work center (with warehouse and location), loaded on first use and kept, null when
     * unknown.
     */
    public DynamicObject getWcBlackWHMap(Long workCenterId) {
        // Tests containsKey rather than get for null, so a work center for which the helper
        // returns null is stored as null and not queried again.
        if (!wcBlackWHMap.containsKey(workCenterId)) {
            wcBlackWHMap.put(workCenterId, WorkcenterQueryHelper.getDataCacheByID(workCenterId));
        }
        return wcBlackWHMap.get(workCenterId);
    }

    public DynamicObject getWwTranMapById(Long id) {
        return wwTranMap.get(id);
    }

    private static Object getByOrgAndMaster(Map<Long, Object> orgMap, Long orgId, Long masterId) {
        Object masterMap = orgMap.get(orgId);
        // An org with no entry, or whose entry is not a Map, gives null instead of a
        // ClassCastException.
        return masterMap instanceof Map ? ((Map<?, ?>) masterMap).get(masterId) : null;
    }
}
