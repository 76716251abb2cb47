/*
 * Supplies the set of field keys that write-back rule field mapping leaves out by default. The set
 * covers header identity and status fields, enable, audit fields of the head and of entryentity,
 * and the entry's owner reference with its number and name.
 */
package kd.bd.mpdm.common.consts;

import java.util.HashSet;
import java.util.Set;

/**
 * 回写规则映射字段选择，默认不加载的字段
 */
public class WritebackRuleNotSelectFieldConst {

    /**
     * 不加载的字段列表
     */
    public static Set<String> getNotSelectFields() {
        // There are 24 names in the set. With HashSet's default load factor of 0.75, a capacity of
        // 32 gives a threshold of 32 × 0.75 = 24, so all of them fit without rehashing, and a 25th
        // would trigger a resize.
        Set<String> notSelectFields = new HashSet<>(32);
        // 头标识
        notSelectFields.add("billhead");
        // 编码、名称、状态
        notSelectFields.add("number");
        notSelectFields.add("name");
        notSelectFields.add("status");
        // 操作信息
        notSelectFields.add("creator");
        notSelectFields.add("creator.number");
        notSelectFields.add("creator.name");
        notSelectFields.add("modifier");
        notSelectFields.add("modifier.number");
        notSelectFields.add("modifier.name");
        // 档案控制中的【启用】，不是单据状态
        notSelectFields.add("enable");
        notSelectFields.add("createtime");
        notSelectFields.add("modifytime");
        // Only the entry named entryentity is covered. Audit fields under any other entry name are
        // not in this set.
        notSelectFields.add("entryentity.creator");
        notSelectFields.add("entryentity.creator.number");
        notSelectFields.add("entryentity.creator.name");
        notSelectFields.add("entryentity.modifier");
        notSelectFields.add("entryentity.modifier.number");
        notSelectFields.add("entryentity.modifier.name");
        notSelectFields.add("entryentity.createtime");
        notSelectFields.add("entryentity.modifytime");
        // 分录的所属主表对象标识
        notSelectFields.add("entryentity.owner");
        notSelectFields.add("entryentity.owner.number");
        notSelectFields.add("entryentity.owner.name");
        // Each call builds and returns a new set, so a caller that adds to or removes from it does
        // not change what the next call returns.
        return notSelectFields;
    }

}
