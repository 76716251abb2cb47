/*
 * Rolls back and deletes the bills linked downstream of the given bills, working from the deepest
 * link level upward. deleteAllDownLink builds one shared OperateOption and passes
 * dealBillLinkFromLow a callback. dealBillLinkFromLow loads the link tree, gives each node a level
 * by breadth-first traversal, groups each level's nodes by main table id and calls the callback
 * once per group, deepest level first. The callback queries the group's bills, runs
 * IBotpLinkBillDealExt extensions, then deletes A-status bills, unsubmits and deletes B bills, and
 * unaudits and deletes C bills. Error messages go into one StringBuilder, and failed ids are
 * returned so upstream bills can be skipped.
 */
package kd.bd.mpdm.common.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.utils.OperateUtil;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;

public class BotpLinkBillDealHelper {

    /**
     * 从最下游开始逐级回滚并删除单据的所有下游关联单据，返回回滚失败信息
     */
    public static String deleteAllDownLink(boolean dealTop, boolean breakMode,
                                           String entityNumber, Long[] billIds,
                                           List<String> excludeEntityNumbers,
                                           Map<String, String> opParams) {
        // An array that is null, empty, or holds only null or 0 entries counts as empty, and then
        // nothing runs.
        if (isEmpty(billIds)) {
            return "";
        }
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ignorewarn", String.valueOf(true));
        operateOption.setVariableValue("ignoreinteraction", String.valueOf(true));
        operateOption.setVariableValue("ishasright", String.valueOf(true));
        operateOption.setVariableValue("ignoreValidation", String.valueOf(true));
        // Caller parameters are applied after the four defaults, so a caller key with the same
        // name overrides them.
        if (opParams != null) {
            opParams.forEach(operateOption::setVariableValue);
        }
        StringBuilder rollbackResult = new StringBuilder();
        dealBillLinkFromLow(dealTop, breakMode, entityNumber, billIds, sameLevelGroup -> {
                    List<Object> rollbackFailBillIds = new ArrayList<>(8);
                    // An excluded entity is skipped and reports no failures, so its upstream bills
                    // are not blocked in break mode.
                    if (excludeEntityNumbers != null && excludeEntityNumbers.contains(sameLevelGroup.getEntityNumber())) {
                        return rollbackFailBillIds;
                    }
                    // All status steps below read this one snapshot, so a B or C bill turned to A
                    // by its first step is deleted inside its own step, not by the A step.
                    DynamicObjectCollection childrens = QueryServiceHelper.query(
                            sameLevelGroup.getEntityNumber(),
                            buildSelectFields(sameLevelGroup.getEntityNumber()),
                            new QFilter[]{new QFilter("id", "in", sameLevelGroup.getBillIds())});
                    if (Objects.nonNull(childrens)) {
                        beforeRollBackBill(sameLevelGroup.getEntityNumber(), childrens,
                                operateOption, rollbackResult, rollbackFailBillIds);
                        // A状态的删除
                        rollbackAStatusBill(sameLevelGroup.getEntityNumber(), childrens,
                                operateOption, rollbackResult, rollbackFailBillIds);
                        // B状态的撤销并删除
                        rollbackBStatusBill(sameLevelGroup.getEntityNumber(), childrens,
                                operateOption, rollbackResult, rollbackFailBillIds);
                        // C状态的反审核并删除
                        rollbackCStatusBill(sameLevelGroup.getEntityNumber(), childrens,
                                operateOption, rollbackResult, rollbackFailBillIds);
                    }
                    return rollbackFailBillIds;
                }
        );
        return rollbackResult.toString();
    }

    /**
     * 根据业务链关系，从低层向高层处理数据
     *
     * @param dealTop      是否处理顶层
     * @param breakMode    处理失败的单据的上游单据是否不再处理
     * @param entityNumber 原始单据实体
     * @param billIds      原始单据id
     * @param consumer     相同级别的处理单据方法，返回处理失败的单据id
     */
    public static void dealBillLinkFromLow(boolean dealTop, boolean breakMode, String entityNumber, Long[] billIds,
                                           Function<SameLevelGroupBill, List<Object>> consumer) {

        // Null ids are dropped before the link service gets the array.
        billIds = Arrays.stream(billIds).filter(Objects::nonNull).toArray(Long[]::new);
        Map<Long, BFRowLinkDownNode> nodes = BFTrackerServiceHelper.loadBillLinkDownNodes(entityNumber, billIds, false);
        // With no downstream links, processing goes on only if buildTop could seed the original
        // bills as roots, which needs dealTop.
        if (nodes.isEmpty() && !buildTop(nodes, dealTop, entityNumber, billIds)) {
            return;
        }

        Queue<BFRowLinkDownNode> queue = new LinkedList<>();
        Map<BFRowLinkDownNode, Integer> nodeLevelMap = new HashMap<>();
        Map<Integer, List<BFRowLinkDownNode>> levelNodes = new HashMap<>();
        Map<Long, List<Long>> billIdParents = new HashMap<>();
        Map<Long, Long> billIdDirectParent = new HashMap<>();
        List<Object> noDealBillIds = new ArrayList<>();
        nodes.values().forEach(rootNode -> {
            queue.offer(rootNode);
            nodeLevelMap.put(rootNode, 0);
            levelNodes.computeIfAbsent(0, k -> new ArrayList<>()).add(rootNode);

            // Roots get an empty ancestor list, so a failing root adds nothing beyond itself.
            billIdParents.computeIfAbsent(rootNode.getRowId().getBillId(), k -> new ArrayList<>());
        });
        while (!queue.isEmpty()) {
            BFRowLinkDownNode current = queue.poll();
            int currentLevel = nodeLevelMap.get(current);

            // Each child goes one level below its parent; for example, root A with child B and
            // grandchild C gives levels 0, 1 and 2.
            for (BFRowLinkDownNode child : current.getTNodes().values()) {
                queue.offer(child);
                // 更新子节点的层级
                int childLevel = currentLevel + 1;
                nodeLevelMap.put(child, childLevel);
                // 将子节点加入到对应的层级列表中
                levelNodes.computeIfAbsent(childLevel, k -> new ArrayList<>()).add(child);
                // Only one parent is kept per bill id: a bill reached from several parents keeps
                // the last one visited.
                billIdDirectParent.put(child.getRowId().getBillId(), current.getRowId().getBillId());
            }
        }
        buildParents(billIdDirectParent, billIdParents);
        // 从最大的层级开始向下处理
        int maxLevel = Collections.max(levelNodes.keySet());
        // Level 0 holds the original bills, so with dealTop false only their downstream bills are
        // handled.
        int topLevel = (dealTop ? 0 : 1);
        for (int level = maxLevel; level >= topLevel; level--) {
            List<BFRowLinkDownNode> nodesInLevel = levelNodes.getOrDefault(level, new ArrayList<>());
            Map<Long, SameLevelGroupBill> groupByMainTableId = new HashMap<>();
            for (BFRowLinkDownNode node : nodesInLevel) {
                // 按主表分组
                Long mainTableId = node.getRowId().getMainTableId();
                // Nodes sharing a main table id form one group, so the callback gets one batch per
                // table per level.
                groupByMainTableId.computeIfAbsent(mainTableId, k -> new SameLevelGroupBill()).add(node);
            }

            for (SameLevelGroupBill nodesToProcess : groupByMainTableId.values()) {
                if (breakMode) {
                    // In break mode, bills already marked as failed, or as ancestors of a failed
                    // bill, are taken out before the callback runs.
                    nodesToProcess.getBillIds().removeIf(noDealBillIds::contains);
                }
                if (nodesToProcess.getBillIds().isEmpty()) {
                    continue;
                }

                // Failed ids are cast to Long below, so the callback must return Long values.
                List<Object> failBillIds = consumer.apply(nodesToProcess);
                for (Object failBillId : failBillIds) {
                    noDealBillIds.add(failBillId);
                    // A failure blocks the failed bill and every ancestor; for example, C failing
                    // with ancestors [B, A] adds C, B and A.
                    if (billIdParents.containsKey((Long) failBillId)) {
                        noDealBillIds.addAll(billIdParents.get((Long) failBillId));
                    }
                }
            }

        }
    }

    /**
     * Turns the one-step parent map into full ancestor chains, nearest first: with C→B and B→A, C
     * gets [B, A] and B gets [A].
     */
    private static void buildParents(Map<Long, Long> billIdDirectParent, Map<Long, List<Long>> billIdParents) {
        // 遍历每个节点，收集其父节点
        for (Map.Entry<Long, Long> entry : billIdDirectParent.entrySet()) {
            Long node = entry.getKey();
            Long parent = entry.getValue();
            List<Long> parentIds = new ArrayList<>();
            Long current = parent;
            while (current != null) {
                parentIds.add(current);
                current = billIdDirectParent.get(current);
            }
            billIdParents.put(node, parentIds);
        }
    }

    /**
     * 构建顶层节点，用于删除全部
     *
     * @param nodes        树形图
     * @param dealTop      是否处理顶层数据
     * @param entityNumber 顶层实体
     * @param billIds      顶层单据id
     * @return 是否构建了顶层树形
     */
    private static boolean buildTop(Map<Long, BFRowLinkDownNode> nodes, boolean dealTop, String entityNumber,
                                    Long[] billIds) {
        boolean buildTop = false;
        // Roots are built only when the link tree is empty and the top is to be processed;
        // otherwise the tree is left untouched.
        if (nodes.isEmpty() && dealTop) {
            TableDefine mainTableDefine = EntityMetadataCache.loadMainTableDefine(entityNumber);
            if (mainTableDefine != null) {
                Long mainTableId = mainTableDefine.getTableId();
                for (Long billId : billIds) {
                    // A bill with no links becomes a root whose row id uses the main table id and
                    // the bill id for both its parts.
                    BFRowId rowId = new BFRowId(mainTableId, billId, mainTableId, billId);
                    BFRowLinkDownNode node = new BFRowLinkDownNode(rowId);
                    nodes.put(billId, node);
                    buildTop = true;
                }
            }
        }
        return buildTop;
    }

    private static void rollbackCStatusBill(String entityNumber, DynamicObjectCollection childrens, OperateOption operateOption, StringBuilder rollbackResult, List<Object> failIds) {
        List<Object> cStatusSubIds = childrens.stream().filter(k -> "C".equals(k.getString("billstatus"))).map(k -> k.getLong("id")).collect(Collectors.toList());
        if (!cStatusSubIds.isEmpty()) {
            // Unaudit runs first because C bills are deleted only after leaving status C.
            OperationResult operationResult = OperationServiceHelper.executeOperate("unaudit", entityNumber, cStatusSubIds.toArray(), operateOption);
            if (!operationResult.isSuccess()) {
                rollbackResult.append(OperateUtil.getErrMsg(operationResult));
                // Ids missing from the success list count as failed; for example, unaudit of [1,
                // 2, 3] that succeeds for 1 and 3 marks 2 as failed.
                List<Long> cFailId = cStatusSubIds.stream().filter(k -> !operationResult.getSuccessPkIds().contains(k)).map(k -> (Long) k).collect(Collectors.toList());
                failIds.addAll(cFailId);
            }
            // 再删除
            if (!operationResult.getSuccessPkIds().isEmpty()) {
                List<Object> firstSuccessIds = operationResult.getSuccessPkIds();
                OperationResult secondResult = OperationServiceHelper.executeOperate("delete", entityNumber, firstSuccessIds.toArray(), operateOption);
                if (!secondResult.isSuccess()) {
                    rollbackResult.append(OperateUtil.getErrMsg(secondResult));
                    List<Long> secondFailId = firstSuccessIds.stream().filter(k -> !secondResult.getSuccessPkIds().contains(k)).map(k -> (Long) k).collect(Collectors.toList());
                    failIds.addAll(secondFailId);
                }
            }
        }
    }

    private static void rollbackBStatusBill(String entityNumber, DynamicObjectCollection childrens, OperateOption operateOption, StringBuilder rollbackResult, List<Object> failIds) {
        List<Object> bStatusSubIds = childrens.stream().filter(k -> "B".equals(k.getString("billstatus"))).map(k -> k.getLong("id")).collect(Collectors.toList());
        if (!bStatusSubIds.isEmpty()) {
            // Unsubmit plays the same role for B bills as unaudit does for C bills.
            OperationResult operationResult = OperationServiceHelper.executeOperate("unsubmit", entityNumber, bStatusSubIds.toArray(), operateOption);
            if (!operationResult.isSuccess()) {
                rollbackResult.append(OperateUtil.getErrMsg(operationResult));
                List<Long> bFailId = bStatusSubIds.stream().filter(k -> !operationResult.getSuccessPkIds().contains(k)).map(k -> (Long) k).collect(Collectors.toList());
                failIds.addAll(bFailId);
            }
            // 再删除
            if (!operationResult.getSuccessPkIds().isEmpty()) {
                List<Object> firstSuccessIds = operationResult.getSuccessPkIds();
                OperationResult secondResult = OperationServiceHelper.executeOperate("delete", entityNumber, firstSuccessIds.toArray(), operateOption);
                if (!secondResult.isSuccess()) {
                    rollbackResult.append(OperateUtil.getErrMsg(secondResult));
                    List<Long> secondFailId = firstSuccessIds.stream().filter(k -> !secondResult.getSuccessPkIds().contains(k)).map(k -> (Long) k).collect(Collectors.toList());
                    failIds.addAll(secondFailId);
                }
            }
        }
    }

    private static void rollbackAStatusBill(String entityNumber, DynamicObjectCollection childrens, OperateOption operateOption, StringBuilder rollbackResult, List<Object> failIds) {
        List<Object> aStatusSubIds = childrens.stream().filter(k -> "A".equals(k.getString("billstatus"))).map(k -> k.getLong("id")).collect(Collectors.toList());
        if (!aStatusSubIds.isEmpty()) {
            // A bills need no state change first and are deleted directly.
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", entityNumber, aStatusSubIds.toArray(), operateOption);
            if (!operationResult.isSuccess()) {
                rollbackResult.append(OperateUtil.getErrMsg(operationResult));
                List<Long> aFailId = aStatusSubIds.stream().filter(k -> !operationResult.getSuccessPkIds().contains(k)).map(k -> (Long) k).collect(Collectors.toList());
                failIds.addAll(aFailId);
            }
        }
    }

    public static boolean isEmpty(Long[] array) {
        if (array == null || array.length == 0) {
            return true;
        }
        for (Long element : array) {
            // One non-null, non-zero element is enough; for example, {null, 0L} is empty and {0L,
            // 5L} is not.
            if (element != null && element != 0L) {
                return false;
            }
        }
        return true;
    }

    private static String buildSelectFields(String entityNumber) {
        StringBuilder selectFields = new StringBuilder();
        PluginProxy<IBotpLinkBillDealExt> pluginProxy = PluginProxy.create(IBotpLinkBillDealExt.class,
                "MPDM_BOTP_LIINK_BILL_DEAL_EXT");
        // Each extension adds its extra field names for this entity; the raw Function cast lets
        // the lambda match the proxy's generic call.
        List<Set<String>> fieldSetList = pluginProxy.callReplaceIfPresent((Function) (extension) -> {
            Set<String> selectFieldSet = new HashSet<>(16);
            IBotpLinkBillDealExt ext = (IBotpLinkBillDealExt) extension;
            if (null != ext) {
                selectFieldSet.addAll(ext.getSelectFields(entityNumber));
            }
            return selectFieldSet;
        });
        // id and billstatus always come first, since the status steps filter on billstatus and act
        // on id; an extension set {a, b} gives "id,billstatus,a,b" in set order.
        selectFields.append("id,billstatus");
        if (CollectionUtils.isNotEmpty(fieldSetList)) {
            for (Set<String> fieldSet : fieldSetList) {
                if (CollectionUtils.isNotEmpty(fieldSet)) {
                    selectFields.append(",");
                    selectFields.append(String.join(",", fieldSet));
                }
            }
        }
        return selectFields.toString();
    }

    private static void beforeRollBackBill(String entityNumber, DynamicObjectCollection childrens, OperateOption operateOption, StringBuilder rollbackResult, List<Object> failIds) {
        PluginProxy<IBotpLinkBillDealExt> pluginProxy = PluginProxy.create(IBotpLinkBillDealExt.class,
                "MPDM_BOTP_LIINK_BILL_DEAL_EXT");
        pluginProxy.callReplaceIfPresent((Function) (extension) -> {
            IBotpLinkBillDealExt ext = (IBotpLinkBillDealExt) extension;
            if (null != ext) {
                // Extensions get the same option, message builder and fail list that the status
                // steps use.
                ext.beforeRollBackBill(entityNumber, childrens, operateOption, rollbackResult, failIds);
            }
            return null;
        });
    }
}
