/*
 * Holds one dimension member to be added: number, name, parent, leaf flag, aggoprt and enable
 * flag. Its setters return the same instance so calls can chain. toMap flattens it into a
 * Map<String, Object>, the element type that EpmBudgetApiHelper.addNewMembers takes in its members
 * list.
 */
package kd.bd.mpdm.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * EPM成员添加信息
 */
public class EpmMemberInfo {
    /**
     * 成员编码
     */
    private String number;
    /**
     * 成员名称
     */
    private String name;
    /**
     * 上级编码
     */
    private String parent;
    /**
     * 是否为叶子节点
     */
    private boolean isleaf = true;
    /**
     * 汇总方式
     */
    private String aggoprt;
    /**
     * 是否启用
     */
    private boolean enable = true;

    /**
     * A new member starts as an enabled leaf; both flags stay true unless set otherwise.
     */
    public EpmMemberInfo() {
    }

    public EpmMemberInfo(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public EpmMemberInfo setNumber(String number) {
        this.number = number;
        return this;
    }

    public String getName() {
        return name;
    }

    public EpmMemberInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getParent() {
        return parent;
    }

    public EpmMemberInfo setParent(String parent) {
        this.parent = parent;
        return this;
    }

    public boolean isIsleaf() {
        return isleaf;
    }

    public EpmMemberInfo setIsleaf(boolean isleaf) {
        this.isleaf = isleaf;
        return this;
    }

    public String getAggoprt() {
        return aggoprt;
    }

    public EpmMemberInfo setAggoprt(String aggoprt) {
        this.aggoprt = aggoprt;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public EpmMemberInfo setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    /**
     * All six keys are written even when a field is null, so unset strings go out as null values
     * rather than missing keys.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>(8);
        map.put("number", number);
        map.put("name", name);
        map.put("parent", parent);
        map.put("isleaf", isleaf);
        map.put("aggoprt", aggoprt);
        map.put("enable", enable);
        return map;
    }
}
