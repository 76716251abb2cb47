/*
 * Turns manufacturing stock bills into groups of replace-by-qty requests, hands them to
 * ReplaceByQtyBusiness in one call, then raises one business error from any failed rows.
 * auditReplaceByQtyBusiness builds one group per bill from its flagged entries, with a caller
 * predicate choosing rows and an optional function giving each row's quantity. replaceQtyByDiff
 * reuses it for edited, audited bills. It reloads the stored versions, sorts entries into added,
 * kept and removed, and passes both versions with a function that yields signed differences, so
 * only the change is booked and removals give quantity back.
 */
package kd.bd.mpdm.common.business;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.dto.MpdmAllocatedLogDataDto;
import kd.bd.mpdm.common.dto.MpdmAllocatedLogDataDtos;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * 按量取代客户端调用服务
 **/
public class ReplaceByQtyClient {

    /**
     * Key of the primary id on bills, entries and referenced base data.
     */
    private static final String ID = "id";

    /**
     * 用于业务单据操作执行按量取代
     * @param billName 当前单据
     * @param dataEntities 操作的数据
     * @param filter 是否可按量取代标识
     * @param setQtyFunction 分配数量的取数方式，不传则取需求数量
     * @return 适用结果数据
     */
    public static MpdmAllocatedLogDataDtos[] auditReplaceByQtyBusiness(
            String billName, DynamicObject[] dataEntities,
            Predicate<DynamicObject> filter,
            Function<DynamicObject, BigDecimal> setQtyFunction) {

        // Stays null when no bill yields a request, in which case the business call is skipped;
        // checkReplaceByQtyResult accepts null.
        MpdmAllocatedLogDataDtos[] result = null;
        List<MpdmAllocatedLogDataDtos> dataDtosList = new ArrayList<>();
        for (DynamicObject stock : dataEntities) {
            // 缺少产品、BOM、组织或分录的单据跳过
            DynamicObject productMftInfo = stock.getDynamicObject("productid");
            DynamicObject productObj = productMftInfo != null ? productMftInfo.getDynamicObject("masterid") : null;
            DynamicObject bom = stock.getDynamicObject("bomid");
            DynamicObject org = stock.getDynamicObject("org");
            DynamicObjectCollection entrys = stock.getDynamicObjectCollection("stockentry");
            // A bill without product, BOM, organisation or entries adds no group at all.
            if (productObj != null && bom != null && org != null &&
                    ! entrys.isEmpty()) {
                MpdmAllocatedLogDataDtos dataDtos = new MpdmAllocatedLogDataDtos();
                dataDtos.setSrcbom(bom.getLong(ID));
                dataDtos.setSrcproduct(productObj.getLong(ID));
                dataDtos.setSrcorg(org.getLong(ID));
                for (DynamicObject entry : entrys) {
                    boolean isReplaceByQty = entry.getBoolean("repbynum");
                    DynamicObject materialMftInfo = entry.getDynamicObject("materialid");
                    DynamicObject materialObj = materialMftInfo != null ? materialMftInfo.getDynamicObject("masterid") : null;
                    DynamicObject unit = entry.getDynamicObject("materialunitid");
                    // The predicate is applied to every flagged row with material and unit, so it
                    // must not be null, while setQtyFunction may be.
                    if (isReplaceByQty && materialObj != null && unit != null && filter.test(entry)) {
                        MpdmAllocatedLogDataDto dataDto = new MpdmAllocatedLogDataDto();
                        dataDto.setSrcorg(org.getLong(ID));
                        dataDto.setSrcbillno(stock.getString("billno"));
                        dataDto.setSrcentity(billName);
                        // The entry's seq becomes the source row number written to the log.
                        dataDto.setSrcrow(entry.getInt("seq"));
                        dataDto.setSrcproduct(productObj.getLong(ID));
                        dataDto.setSrcbom(bom.getLong(ID));
                        dataDto.setSrcmaterial(materialObj.getLong(ID));
                        dataDto.setSrcmaterialNo(materialObj.getString("number"));
                        dataDto.setSrcunit(unit.getLong(ID));
                        // 有指定取数方式时按其计算分配数量，否则取需求数量
                        if (setQtyFunction != null) {
                            dataDto.setSrcallocatedqty(setQtyFunction.apply(entry));
                        } else {
                            dataDto.setSrcallocatedqty(entry.getBigDecimal("demandqty"));
                        }
                        // 分配数量为0，无意义，直接跳过
                        if (dataDto.getSrcallocatedqty() != null && dataDto.getSrcallocatedqty().compareTo(BigDecimal.ZERO) != 0) {
                            // Null and zero quantities were dropped just above, but negative ones
                            // are kept so returned quantity reaches the business code.
                            dataDtos.addDataDto(dataDto);
                        }
                    }
                }
                // A bill whose rows were all dropped sends no group.
                if (CollectionUtils.isNotEmpty(dataDtos.getDatas())) {
                    dataDtosList.add(dataDtos);
                }
            }
        }
        if (! dataDtosList.isEmpty()) {
            // 调用服务统一计算分配数量
            result = ReplaceByQtyBusiness.replaceByQty(dataDtosList.toArray(new MpdmAllocatedLogDataDtos[0]));
        }
        return result;
    }

    /**
     * 检查按量取代返回结果，获取提示信息
     * @param dataDtosList 按量取代返回结果
     */
    public static void checkReplaceByQtyResult(MpdmAllocatedLogDataDtos[] dataDtosList) {
        if (dataDtosList != null) {
            StringBuilder errorMessage = new StringBuilder();
            Map<String, Set<String>> materialError = new HashMap<>();
            for (MpdmAllocatedLogDataDtos dataDtos : dataDtosList) {
                for (MpdmAllocatedLogDataDto dataDto : dataDtos.getDatas()) {
                    if (! dataDto.getSucccess()) {
                        String materialNum = dataDto.getSrcmaterialNo();
                        // Messages are gathered per material number into a set, so the same
                        // message from several rows of one material appears once.
                        materialError.computeIfAbsent(materialNum, k -> new HashSet<>())
                                .add(dataDto.getMessage() != null ? dataDto.getMessage().trim() : "");
                    }
                }
            }
            for (Map.Entry<String, Set<String>> entry : materialError.entrySet()) {
                String materialNum = entry.getKey();
                Set<String> errorMessages = entry.getValue();
                // Rows without a material number add their messages with no material prefix.
                if (StringUtils.isNotEmpty(materialNum)) {
                    String msg = String.format(ResManager.loadKDString(
                            "物料【%1$s】",
                            "ReplaceByQtyClient_0",
                            "bd-mpdm-business"
                    ), materialNum);
                    errorMessage.append(msg);
                }
                for (String message : errorMessages) {
                    errorMessage.append(message);
                }
            }
            if (errorMessage.length() > 0) {
                String tip = String.format(ResManager.loadKDString(
                        "按量取代失败，原因：%1$s",
                        "ReplaceByQtyClient_1",
                        "bd-mpdm-business"
                ), errorMessage.toString());
                // Ensures the tip ends with a full stop.
                if (tip != null && !tip.endsWith("。")) {
                    tip += "。";
                }
                // Any failed row makes the whole operation fail with this one error.
                throw new KDBizException(new ErrorCode("ReplaceByQty0", tip));
            }
        }
    }

    /**
     * 对于单据的修改，需要更新按量取代平衡数量
     * @param newStockEntities 需要修改的单据
     */
    public static void replaceQtyByDiff(List<DynamicObject> newStockEntities) {
        if (newStockEntities == null || newStockEntities.isEmpty()) return;
        String billName = newStockEntities.get(0).getDataEntityType().getName();
        // Only the three manufacturing stock bill types are handled; other bills return without
        // booking.
        if (! "pom_mftstock".equals(billName) &&
                ! "om_mftstock".equals(billName) &&
                ! "prop_mftstock".equals(billName)) {
            return;
        }
        // 已审核以及从数据库查询出的列表
        List<DynamicObject> newStocks = newStockEntities.stream()
                .filter(stock -> stock.getDataEntityState().getFromDatabase())
                .filter(stock -> "C".equalsIgnoreCase(stock.getString("billstatus")))
                .collect(Collectors.toList());
        // Only bills loaded from the database with status C were kept above; when none remain
        // nothing is booked.
        if (newStocks.isEmpty()) return;
        // Entries are keyed by id; two entries with the same id would make toMap throw.
        Map<Long, DynamicObject> newStockEntryMap = newStocks.stream()
                .flatMap(k -> k.getDynamicObjectCollection("stockentry").stream())
                .collect(Collectors.toMap(k -> k.getLong(ID), v -> v));
        QFilter filter = new QFilter(ID, "in", newStocks.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        // Reads the stored versions with just the fields auditReplaceByQtyBusiness needs, so old
        // and new copies of each entry can be compared.
        DynamicObject[] oldStocks = BusinessDataServiceHelper.load(billName, "id,org,billno,productid,bomid,"
                + "stockentry.id,stockentry.seq,stockentry.materialid,stockentry.materialunitid,"
                + "stockentry.repbynum,stockentry.demandqty", new QFilter[]{filter});
        Map<Long, DynamicObject> oldStockEntryMap = Arrays.stream(oldStocks)
                .flatMap(k -> k.getDynamicObjectCollection("stockentry").stream())
                .collect(Collectors.toMap(k -> k.getLong(ID), v -> v));
        // 新增行ID
        List<Long> addEntrys = new ArrayList<>(newStockEntryMap.size());
        // 新旧都存在的行ID
        List<Long> modifyEntrys = new ArrayList<>(newStockEntryMap.size());
        // 删除行ID
        List<Long> delEntrys = new ArrayList<>(newStockEntryMap.size());
        // An entry id missing from the stored version is added; one present in both is kept and
        // compared.
        for (DynamicObject newEntry : newStockEntryMap.values()) {
            Long id = newEntry.getLong(ID);
            if (! oldStockEntryMap.containsKey(id)) {
                addEntrys.add(id);
                continue;
            }
            modifyEntrys.add(id);
        }
        // Stored entries absent from the edited bills are removed rows, whose demand is given back
        // in full.
        oldStockEntryMap.values().forEach(k -> {
            Long id = k.getLong(ID);
            if (! newStockEntryMap.containsKey(id)) {
                delEntrys.add(id);
            }
        });
        // Both versions go through the same pass, each bill as its own group, so a kept entry can
        // appear twice; the predicate and function tell copies apart by identity with the stored
        // entry.
        List<DynamicObject> newAndOldStocks = new ArrayList<>(newStockEntryMap.size());
        newAndOldStocks.addAll(newStocks);
        newAndOldStocks.addAll(Arrays.asList(oldStocks));
        MpdmAllocatedLogDataDtos[] dataDtosList = auditReplaceByQtyBusiness(billName, newAndOldStocks.toArray(new DynamicObject[0]), stockEntry -> {
            Long id = stockEntry.getLong(ID);
            if (modifyEntrys.contains(id)) {
                Boolean newIsOn = newStockEntryMap.get(id).getBoolean("repbynum");
                Boolean oldIsOn = oldStockEntryMap.get(id).getBoolean("repbynum");
                // When a row is on in both versions with the same material, BOM and product,
                // only the new copy is booked, as the difference, so the old copy is skipped.
                if (newIsOn && oldIsOn && stockEntry == oldStockEntryMap.get(id)
                        && sameSource(newStockEntryMap.get(id), oldStockEntryMap.get(id))) {
                    return false;
                }
            }
            return true;
        }, stockEntry -> {
            // Returns the signed quantity to book for whichever copy of an entry is being asked
            // about.
            Long id = stockEntry.getLong(ID);
            // Added rows book their full demand.
            if (addEntrys.contains(id)) {
                return stockEntry.getBigDecimal("demandqty");
            }
            if (modifyEntrys.contains(id)) {
                Boolean newIsOn = newStockEntryMap.get(id).getBoolean("repbynum");
                Boolean oldIsOn = oldStockEntryMap.get(id).getBoolean("repbynum");
                BigDecimal newQty = newStockEntryMap.get(id).getBigDecimal("demandqty");
                BigDecimal oldQty = oldStockEntryMap.get(id).getBigDecimal("demandqty");
                if (newIsOn && oldIsOn) {
                    if (! sameSource(newStockEntryMap.get(id), oldStockEntryMap.get(id))) {
                        // Source changed: the stored copy gives back its old demand against the
                        // old material, product or BOM, and the new copy books its new demand,
                        // e.g. old 30 and new 50 give -30 and +50.
                        return stockEntry == oldStockEntryMap.get(id) ? BigDecimal.ZERO.subtract(oldQty) : newQty;
                    }
                    // Same source on both: only the change is booked, e.g. demand moving from 30
                    // to 50 books 20, and from 50 to 30 books -20.
                    return newQty.subtract(oldQty);
                } else if (! newIsOn && oldIsOn) {
                    // Turned off: only the stored copy is still flagged, so it gives back its old
                    // demand.
                    return BigDecimal.ZERO.subtract(oldQty);
                } else if (newIsOn && ! oldIsOn) {
                    // Turned on: only the new copy is flagged and books its full demand.
                    return newQty;
                } else {
                    return BigDecimal.ZERO;
                }
            }
            // Removed rows exist only in the stored bills and give their demand back.
            if (delEntrys.contains(id)) {
                BigDecimal oldQty = oldStockEntryMap.get(id).getBigDecimal("demandqty");
                return BigDecimal.ZERO.subtract(oldQty);
            }
            // Zero results are dropped by the zero check before booking.
            return BigDecimal.ZERO;
        });
        // Throws if any difference could not be booked; groups the business call already saved
        // keep their changes.
        checkReplaceByQtyResult(dataDtosList);
    }

    /**
     * Two copies share a source when entry material master, bill product master and bill BOM all
     * match; missing references count as 0, so two missing ones match.
     */
    private static boolean sameSource(DynamicObject newEntry, DynamicObject oldEntry) {
        DynamicObject newBill = (DynamicObject) newEntry.getParent();
        DynamicObject oldBill = (DynamicObject) oldEntry.getParent();
        return masterId(newEntry, "materialid") == masterId(oldEntry, "materialid")
                && masterId(newBill, "productid") == masterId(oldBill, "productid")
                && refId(newBill, "bomid") == refId(oldBill, "bomid");
    }

    private static long masterId(DynamicObject obj, String key) {
        DynamicObject mftInfo = obj != null ? obj.getDynamicObject(key) : null;
        return refId(mftInfo, "masterid");
    }

    /**
     * A null object or missing reference gives 0.
     */
    private static long refId(DynamicObject obj, String key) {
        DynamicObject ref = obj != null ? obj.getDynamicObject(key) : null;
        return ref != null ? ref.getLong(ID) : 0L;
    }

}
