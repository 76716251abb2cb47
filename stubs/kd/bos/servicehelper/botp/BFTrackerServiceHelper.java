/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.standin.Store;

/** Link tracking over the "billhead_lk" and "<entry>_lk" rows of the stored objects. */
public class BFTrackerServiceHelper {

    /** A link row of a stored target: its source (table, bill, row) and the target row holding it. */
    private record Link(long sTableId, long sBillId, long sId, BFRowId target) {
    }

    /** Per bill a root node (main table row) whose target nodes hold the downstream bills, recursively. */
    public static Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityName, Long[] billIds, boolean includeSelf) {
        // Links are rebuilt on each call by scanning the link entries of every stored object,
        // unlike the platform, which keeps its link-tracking records in its own stored tables.
        List<Link> links = allLinks();
        Long mainTableId = EntityMetadataCache.loadMainTableDefine(entityName).getTableId();
        Map<Long, BFRowLinkDownNode> roots = new LinkedHashMap<>();
        for (Long billId : billIds) {
            BFRowLinkDownNode root = new BFRowLinkDownNode(new BFRowId(mainTableId, billId, mainTableId, billId));
            addBillChildren(root, entityName, links, new HashSet<>(List.of(root.getRowId())));
            if (includeSelf || !root.getTNodes().isEmpty()) {
                roots.put(billId, root);
            }
        }
        return roots;
    }

    private static void addBillChildren(BFRowLinkDownNode node, String entityName, List<Link> links, Set<BFRowId> path) {
        for (Link link : links) {
            if (link.sBillId() == node.getRowId().getBillId()
                    && entityName.equals(EntityMetadataCache.getEntityNumberByTableId(link.sTableId()))) {
                Long tMain = link.target().getMainTableId();
                BFRowId bill = new BFRowId(tMain, link.target().getBillId(), tMain, link.target().getBillId());
                if (!path.contains(bill) && !node.getTNodes().containsKey(bill)) {
                    BFRowLinkDownNode child = new BFRowLinkDownNode(bill);
                    node.getTNodes().put(bill, child);
                    Set<BFRowId> childPath = new HashSet<>(path);
                    childPath.add(bill);
                    addBillChildren(child, EntityMetadataCache.getEntityNumberByTableId(tMain), links, childPath);
                }
            }
        }
    }

    /** Per selected source row of entryKey a node whose target nodes are the rows linked to it directly. */
    public static List<BFRowLinkDownNode> loadLinkDownNodes(String entityName, String entryKey, Long[] billIds, Long[] entryIds, OperateOption option) {
        List<Link> links = allLinks();
        Long mainTableId = EntityMetadataCache.loadMainTableDefine(entityName).getTableId();
        Long entryTableId = EntityMetadataCache.loadTableDefine(entityName, entryKey).getTableId();
        List<Long> bills = Arrays.asList(billIds);
        List<Long> entries = Arrays.asList(entryIds);
        List<BFRowLinkDownNode> nodes = new ArrayList<>();
        for (DynamicObject bill : Store.all(entityName)) {
            if (!bills.contains((Long) bill.getPkValue())) {
                continue;
            }
            for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
                if (!entries.contains((Long) row.getPkValue())) {
                    continue;
                }
                BFRowLinkDownNode node = new BFRowLinkDownNode(new BFRowId(mainTableId, (Long) bill.getPkValue(), entryTableId, (Long) row.getPkValue()));
                for (Link link : links) {
                    if (link.sTableId() == entryTableId && link.sBillId() == (Long) bill.getPkValue() && link.sId() == (Long) row.getPkValue()) {
                        node.getTNodes().putIfAbsent(link.target(), new BFRowLinkDownNode(link.target()));
                    }
                }
                nodes.add(node);
            }
        }
        return nodes;
    }

    private static List<Link> allLinks() {
        List<Link> links = new ArrayList<>();
        for (String entity : Store.entityNames()) {
            Long mainTableId = EntityMetadataCache.loadMainTableDefine(entity).getTableId();
            for (DynamicObject obj : Store.all(entity)) {
                collect(entity, mainTableId, (Long) obj.getPkValue(), obj, mainTableId, links);
            }
        }
        return links;
    }

    /** The link rows held by owner (the bill, or one of its rows, in the table ownerTableId) and its rows. */
    private static void collect(String entity, Long mainTableId, Long billId, DynamicObject owner, Long ownerTableId, List<Link> links) {
        BFRowId target = new BFRowId(mainTableId, billId, ownerTableId, (Long) owner.getPkValue());
        for (IDataEntityProperty prop : owner.getDataEntityType().getProperties()) {
            String key = prop.getName();
            if (!(owner.get(key) instanceof DynamicObjectCollection rows)) {
                continue;
            }
            for (DynamicObject row : rows) {
                if (key.endsWith("_lk")) {
                    links.add(new Link(row.getLong(key + "_stableid"), row.getLong(key + "_sbillid"), row.getLong(key + "_sid"), target));
                } else if (!(rows instanceof MulBasedataDynamicObjectCollection)) {
                    collect(entity, mainTableId, billId, row, EntityMetadataCache.loadTableDefine(entity, key).getTableId(), links);
                }
            }
        }
    }
}
