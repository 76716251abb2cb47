/*
 * Checks each group of incoming allocation rows, finds the replace-by-qty bill for the group's
 * organisation, product, materials and optional BOM, and books each material's summed requested
 * quantity against that bill's entry. replaceByQty drives the work group by group. checkParam
 * first marks each row passed or failed, and only passed rows decide which materials are looked
 * up. Results are written back into the same row objects that are returned. Failures go through
 * buildErrorResult, which sets the flag, message and a remaining quantity; successes update the
 * entry's allocated and unallocated quantities, add one log row per request and save the bill.
 */
package kd.bd.mpdm.common.business;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.dto.MpdmAllocatedLogDataDto;
import kd.bd.mpdm.common.dto.MpdmAllocatedLogDataDtos;
import kd.bd.mpdm.common.enums.MpdmAllocatedLogFieldEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 按量取代：根据按量取代单中维护的指定数量，计算并更新已分配数量和可分配数量。
 **/
public class ReplaceByQtyBusiness {

    /**
     * Diagnostics for the batch go here; the catch block below logs the exception with its stack
     * before failing the rows of its group.
     */
    private static final Log logger = LogFactory.getLog(ReplaceByQtyBusiness.class);

    /**
     * 根据已分配数量计算可继续使用数量
     * @param dataDtoArrays 批量外部数据
     * @return 批量外部执行结果
     */
    public static MpdmAllocatedLogDataDtos[] replaceByQty(MpdmAllocatedLogDataDtos [] dataDtoArrays) {
        // Groups are handled one after another with no shared state, so each group loads and saves
        // its own bill.
        for (MpdmAllocatedLogDataDtos dataDtos : dataDtoArrays) {
            try {
                // 校验提交的数据
                checkParam(dataDtos);
                // 获取取代单据
                // 过滤出组织
                Long org = dataDtos.getSrcorg();
                // getBaseDataFilter builds the organisation scope for the replace-by-qty base data
                // from this single-organisation list.
                List<Long> orgs = new ArrayList<>(2);
                orgs.add(org);
                QFilter ctrlfilter = BaseDataServiceHelper.getBaseDataFilter("mpdm_replacebyqty", orgs,false);
                // 过滤出产品
                Long product = dataDtos.getSrcproduct();
                QFilter productfilter = new QFilter("material", "=", product);
                // Only rows that passed checkParam count here; rows it failed are not looked up or
                // booked.
                Set<Long> materials = dataDtos.getDatas().stream()
                        .filter(MpdmAllocatedLogDataDto :: getSucccess)
                        .map(MpdmAllocatedLogDataDto :: getSrcmaterial)
                        .collect(Collectors.toSet());
                if (materials.isEmpty()) {
                    // Moves on to the next group when no row in this group passed validation.
                    continue;
                }
                String materialStr = "entryentity.replacemateriel";
                QFilter materialfilter = new QFilter(materialStr, "in", materials);
                // The bill must match the product and hold an entry for at least one of the
                // requested materials.
                ctrlfilter.and(productfilter).and(materialfilter);
                // 有bom时再按bom过滤
                Long bom = dataDtos.getSrcbom();
                // A BOM id of zero or less means the group has no BOM, so the bill is matched on
                // organisation, product and materials alone.
                if (bom > 0) {
                    QFilter bomfilter = new QFilter("bomid", "=", bom);
                    ctrlfilter.and(productfilter).and(materialfilter).and(bomfilter);
                }
                // One bill is loaded for the whole group, so every material of the group is booked
                // against the entries of that same bill.
                DynamicObject data = BusinessDataServiceHelper.loadSingle("mpdm_replacebyqty", ctrlfilter.toArray());
                // When no bill matches, every row of the group gets the not-found message,
                // including rows checkParam failed, whose own messages are replaced.
                if (data != null) {
                    // Requested quantities are summed per material, so two rows of material 10
                    // asking for 3 and 2 are checked and booked as one request of 5.
                    Map<Long, BigDecimal> maQtyMap = dataDtos.getDatas().stream()
                            .filter(MpdmAllocatedLogDataDto :: getSucccess)
                            .collect(Collectors.groupingBy(
                                    MpdmAllocatedLogDataDto :: getSrcmaterial,
                                    Collectors.mapping(
                                            MpdmAllocatedLogDataDto :: getSrcallocatedqty,
                                            Collectors.reducing(BigDecimal.ZERO, BigDecimal::add)
                                    )
                            ));
                    Map<Long, List<MpdmAllocatedLogDataDto >> materialDatas = dataDtos.getDatas().stream()
                            .filter(MpdmAllocatedLogDataDto :: getSucccess)
                            .filter(d -> d.getSrcmaterial() > 0L)
                            .collect(Collectors.groupingBy(MpdmAllocatedLogDataDto :: getSrcmaterial));

                    DynamicObjectCollection entryDatas = data.getDynamicObjectCollection("entryentity");
                    DynamicObjectCollection logDatas = data.getDynamicObjectCollection("entryentity_log");
                    for (Long material : materials) {
                        // The first row only supplies the fallback quantity. Every material in the
                        // set has a group here because its rows passed checkParam.
                        MpdmAllocatedLogDataDto dataDto = materialDatas.get(material).get(0);
                        // Entries are matched by the pk of their replacemateriel reference, and
                        // only the first matching entry is used.
                        Optional<DynamicObject> first = entryDatas.stream()
                                .filter(e1 -> e1.getDynamicObject("replacemateriel").getPkValue().equals(material))
                                .findFirst();
                        if (first.isPresent()) {
                            BigDecimal srcallocatedqty = maQtyMap.containsKey(material) ? maQtyMap.get(material) : dataDto.getSrcallocatedqty();
                            DynamicObject entryData = first.get();
                            BigDecimal qty = entryData.getBigDecimal("qty");
                            BigDecimal allocatedqty = entryData.getBigDecimal("allocatedqty");
                            BigDecimal unallocatedqty = entryData.getBigDecimal("unallocatedqty");
                            // A positive request fails when nothing is left to allocate; a
                            // negative request, which gives quantity back, passes this check.
                            if (unallocatedqty.compareTo(BigDecimal.ZERO) <= 0 && srcallocatedqty.compareTo(BigDecimal.ZERO) > 0) {
                                for (MpdmAllocatedLogDataDto mpdmAllocatedLogDataDto : materialDatas.get(material)) {
                                    buildErrorResult(mpdmAllocatedLogDataDto, ResManager.loadKDString("该物料可分配数量为0，无法继续取代。", "ReplaceByQtyServiceImpl_1", "bd-mpdm-mservice"), unallocatedqty);
                                }
                                continue;
                            }
                            // The whole summed request must fit and is never partly booked, so
                            // with 4 left and 5 requested every row of the material fails and the
                            // entry stays unchanged.
                            if (unallocatedqty.compareTo(srcallocatedqty) < 0) {
                                for (MpdmAllocatedLogDataDto mpdmAllocatedLogDataDto : materialDatas.get(material)) {
                                    buildErrorResult(mpdmAllocatedLogDataDto, String.format(ResManager.loadKDString("可分配数量不足，该物料可分配数量为%s。", "ReplaceByQtyServiceImpl_2", "bd-mpdm-mservice"), unallocatedqty), unallocatedqty);
                                }
                                continue;
                            }
                            // After the check above the unallocated amount is at least the
                            // request, so min yields the request itself.
                            BigDecimal min = unallocatedqty.min(srcallocatedqty);
                            allocatedqty = allocatedqty.add(min);
                            // The remaining quantity is recomputed from the specified qty, not
                            // reduced from the stored value; for example qty 100, allocated 60 and
                            // a request of 15 give allocated 75 and unallocated 25.
                            unallocatedqty = qty.subtract(allocatedqty);
                            // This only happens when a negative request takes allocated below
                            // zero, e.g. qty 100, allocated 10 and a request of -20 give allocated
                            // -10 and unallocated 110, which is rejected.
                            if (unallocatedqty.compareTo(qty) > 0) {
                                for (MpdmAllocatedLogDataDto mpdmAllocatedLogDataDto : materialDatas.get(material)) {
                                    buildErrorResult(mpdmAllocatedLogDataDto, ResManager.loadKDString("分配数量有误，分配数量不能大于指定数量。", "ReplaceByQtyServiceImpl_3", "bd-mpdm-mservice"), unallocatedqty);
                                }
                                continue;
                            }
                            // Changes stay in memory on the loaded bill until the single save
                            // after the material loop.
                            entryData.set("allocatedqty", allocatedqty);
                            entryData.set("unallocatedqty", unallocatedqty);
                            // Every row of the material gets the same remaining quantity, and each
                            // row adds its own log line with its own quantity rather than the
                            // summed request.
                            for (MpdmAllocatedLogDataDto mpdmAllocatedLogDataDto : materialDatas.get(material)) {
                                mpdmAllocatedLogDataDto.setSucccess(true);
                                mpdmAllocatedLogDataDto.setMessage(String.format(ResManager.loadKDString("执行成功，剩余可以分配数量为%s。", "ReplaceByQtyServiceImpl_4", "bd-mpdm-mservice"), unallocatedqty.stripTrailingZeros()));
                                mpdmAllocatedLogDataDto.setUnallocatedqty(unallocatedqty);
                                DynamicObject logData = logDatas.addNew();
                                logData.set("srcorg", mpdmAllocatedLogDataDto.getSrcorg());
                                logData.set("srcbillno", mpdmAllocatedLogDataDto.getSrcbillno());
                                logData.set("srcentity", mpdmAllocatedLogDataDto.getSrcentity());
                                logData.set("srcproduct", mpdmAllocatedLogDataDto.getSrcproduct());
                                logData.set("srcmaterial", mpdmAllocatedLogDataDto.getSrcmaterial());
                                logData.set("srcrow", mpdmAllocatedLogDataDto.getSrcrow());
                                logData.set("srcbom", mpdmAllocatedLogDataDto.getSrcbom());
                                logData.set("srcunit", mpdmAllocatedLogDataDto.getSrcunit());
                                logData.set("srcallocatedqty", mpdmAllocatedLogDataDto.getSrcallocatedqty());
                            }
                        } else {
                            // 按量取代单中没有该物料的分录
                            for (MpdmAllocatedLogDataDto mpdmAllocatedLogDataDto : materialDatas.get(material)) {
                                buildErrorResult(mpdmAllocatedLogDataDto, ResManager.loadKDString("查询不到按量取代数据。", "ReplaceByQtyServiceImpl_7", "bd-mpdm-mservice"), null);
                            }
                        }
                    }
                    // One save per group writes all entry changes and log rows together; it runs
                    // even when every material of the bill failed.
                    SaveServiceHelper.save(new DynamicObject[] {data});
                } else {
                    // 查询不到按量取代单
                    dataDtos.getDatas().forEach(dataDto -> buildErrorResult(dataDto, ResManager.loadKDString("查询不到按量取代数据。", "ReplaceByQtyServiceImpl_7", "bd-mpdm-mservice"), null));
                }
            } catch (Exception e) {
                // An exception fails only this group. Groups saved before it keep their results,
                // and later groups are still worked on.
                logger.error(e.getMessage(), e);
                // 异常错误重置该组所有信息，为系统或运行错误
                dataDtos.getDatas().forEach(dataDto -> buildErrorResult(dataDto, ResManager.loadKDString("调用按量取代接口出错，请查看后台调用日志。", "ReplaceByQtyServiceImpl_5", "bd-mpdm-mservice"), null));
            }
        }
        // The input array is returned as is, since the results live in the row objects it holds.
        return dataDtoArrays;
    }

    /**
     * 校验参数
     * @param dtos 批量外部数据
     */
    private static void checkParam(MpdmAllocatedLogDataDtos dtos) {
        // The template has one %s slot for the field's display name and ends in a line break, so
        // several missing fields stack one per line.
        String msg = ResManager.loadKDString("%s参数为空。\n", "ReplaceByQtyServiceImpl_6", "bd-mpdm-mservice");
        StringBuilder builder = new StringBuilder();
        List<MpdmAllocatedLogDataDto> datas = dtos.getDatas();
        for (int i = 0; i < dtos.getDatas().size(); i++) {
            // The builder is reused across rows and emptied here so each row's message holds only
            // its own missing fields.
            builder.setLength(0);
            MpdmAllocatedLogDataDto dto = datas.get(i);
            // 非空校验
            for (MpdmAllocatedLogFieldEnum value : MpdmAllocatedLogFieldEnum.values()) {
                String name = value.getName().loadKDString();
                // Each field listed by the enum is checked by its code; a code with no case below
                // is not checked.
                switch (value.getCode()) {
                    case "srcorg":
                        if (dto.getSrcorg() <= 0L) {
                            builder.append(String.format(msg, name));
                        }
                        break;
                    case "srcmaterial":
                        if (dto.getSrcmaterial() <= 0L) {
                            builder.append(String.format(msg, name));
                        }
                        break;
                    case "srcproduct":
                        if (dto.getSrcproduct() <= 0L) {
                            builder.append(String.format(msg, name));
                        }
                        break;
                    case "srcunit":
                        if (dto.getSrcunit() <= 0L) {
                            builder.append(String.format(msg, name));
                        }
                        break;
                    case "srcentity":
                        if (StringUtils.isEmpty(dto.getSrcentity())) {
                            builder.append(String.format(msg, name));
                        }
                        break;
                    case "srcbillno":
                        if (StringUtils.isEmpty(dto.getSrcbillno())) {
                            builder.append(String.format(msg, name));
                        }
                        break;
                    case "srcallocatedqty":
                        // Only a zero quantity is reported; a null quantity passes this check, and
                        // negative quantities are allowed.
                        if (dto.getSrcallocatedqty() != null && dto.getSrcallocatedqty().compareTo(BigDecimal.ZERO) == 0) {
                            builder.append(String.format(msg, name));
                        }
                        break;
                }
            }
            // 构造错误数据信息
            if (builder.length() > 0) {
                buildErrorResult(dto, builder.toString(), null);
            } else {
                // A row passes only when no field was reported; otherwise all its messages were
                // joined into one above.
                dto.setSucccess(true);
            }
        }
    }

    /**
     * 构造错误结果给外部调用者
     * @param dataDto 外部数据
     * @param errorMsg 错误消息
     * @param unallocatedQty 剩余可分配数量，为空时取0
     */
    public static void buildErrorResult(MpdmAllocatedLogDataDto dataDto, String errorMsg, BigDecimal unallocatedQty) {
        dataDto.setSucccess(false);
        dataDto.setMessage(errorMsg);
        // A null remaining quantity is reported as zero, so rows failed here never carry null.
        dataDto.setUnallocatedqty(unallocatedQty == null ?  BigDecimal.ZERO : unallocatedQty);
    }

    /**
     * Joins the entry field paths that quantity booking reads into one comma-separated select
     * list.
     */
    private static String getSelectFields() {
        List<String> fields = new ArrayList<>();
        fields.add("entryentity.replacemateriel");
        fields.add("entryentity.qty");
        fields.add("entryentity.allocatedqty");
        fields.add("entryentity.unallocatedqty");
        return String.join(",",fields);
    }

}
