/*
 * Resolves dot-separated field paths against entity metadata and builds names and captions for
 * fields. findPropertys walks a path through a header or entry field, an optional base data field
 * and one more nested base data field, recording each resolved segment in order.
 * buildPropFullCaption turns that ordered map into a dotted caption. getAbsolutePropertyName and
 * getAbsoluteDisplayPropertyName walk upward from a property through its entry parents instead.
 */
package kd.bd.mpdm.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.sdk.annotation.SdkDeprecated;

public class BillFieldEntityHelper {
    /**
     * 根据fullPropName获取对应的property Map
     *
     * @param mainType 单据头
     * @param fullPropName 完整属性名
     * @return
     */
    public static Map<String, IDataEntityProperty> findPropertys(EntityType mainType, String fullPropName) {
        // Insertion order matters: buildPropFullCaption reads the first entry as the outermost
        // segment.
        Map<String, IDataEntityProperty> props = new LinkedHashMap<>();
        // The entity name or "billhead" stands for the header itself and maps to its primary key.
        if (mainType.getName().equalsIgnoreCase(fullPropName) || "billhead".equalsIgnoreCase(fullPropName)) {
            // 单据头
            props.put(fullPropName, mainType.getPrimaryKey());
            return props;
        }
        IDataEntityProperty prop = null;
        String[] keys = fullPropName.split("\\.");
        String key1 = null;
        List<String> unknowKeys = new ArrayList<>(16);
        int index = 0;
        boolean flag = false;
        // Every segment is queued as unknown. key1 becomes the first segment that differs from the
        // entity's extend name, so only leading copies of that name are skipped. For example, with
        // extend name "ext", the path "ext.entry.qty" gives key1 "entry" and index 1.
        for (int i = 0; i < keys.length; i++) {
            unknowKeys.add(keys[i]);
            if (!flag && !keys[i].equals(mainType.getExtendName())) {// 跳过与实体扩展名相同的键
                key1 = keys[i];
                index = i;
                flag = true;
            }
        }
        // index now points at the segment after key1.
        index++;
        // A single segment left after the skip is stored under its own name, with a null value
        // when it is not found.
        if (index == keys.length) {
            prop = mainType.findProperty(key1);
            if (prop != null) {
                props.put(key1, prop);
            } else {
                props.put(key1, null);
            }
            unknowKeys.clear();
        } else if (keys.length > index) {
            prop = mainType.findProperty(key1);
            if (prop == null) {
                props.put(fullPropName, null);
                unknowKeys.clear();
            } else {
                props.put(key1, prop);
                // remove(0) drops the head of the queue, so the list size counts the segments not
                // yet resolved.
                unknowKeys.remove(0);
                String key2 = keys[index];
                // For an entry field, the next segment is looked up first by its bare name and
                // then as "entry.segment". index advances even if neither lookup finds it.
                if (prop instanceof EntryProp) {
                    prop = mainType.findProperty(key2);
                    if (prop == null) {
                        prop = mainType.findProperty(key1 + "." + key2);
                    }
                    index++;
                    if (prop != null) {
                        props.put(key2, prop);
                        unknowKeys.remove(0);
                    }
                }
                // Reached for a base data field named directly by key1 or found inside an entry.
                // The next segment is matched against the referenced type's primary key name
                // before falling back to findProperty; for example, "material.number" resolves
                // "number" on the material type.
                if (prop instanceof BasedataProp) {
                    if (keys.length > index) {
                        key2 = keys[index];
                        index++;
                        BasedataProp bdProp1 = (BasedataProp) prop;
                        MainEntityType baseEntityType1 = (MainEntityType) bdProp1.getComplexType();

                        IDataEntityProperty subProp = baseEntityType1.getPrimaryKey().getName().equals(key2)
                            ? baseEntityType1.getPrimaryKey() : baseEntityType1.findProperty(key2);
                        if (subProp != null) {
                            props.put(key2, subProp);
                            unknowKeys.remove(0);
                        }
                        // Only one further base data level is followed; any segments beyond it
                        // stay unresolved and are absent from the map.
                        if (subProp instanceof BasedataProp) {
                            if (keys.length > index) {
                                String key3 = keys[index];
                                index++;
                                BasedataProp bdProp2 = (BasedataProp) subProp;
                                MainEntityType baseEntityType2 = (MainEntityType) bdProp2.getComplexType();
                                IDataEntityProperty subSubProp = baseEntityType2.getPrimaryKey().getName().equals(key3)
                                    ? baseEntityType2.getPrimaryKey() : baseEntityType2.findProperty(key3);
                                if (subSubProp != null) {
                                    props.put(key3, subSubProp);
                                    unknowKeys.remove(0);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (unknowKeys.size() > 0) {
        }
        return props;
    }

    /**
     * @param mainType 单据头
     * @param fullPropName 完整属性名
     * @return
     * @Description 获取字段名称
     */
    @SdkDeprecated
    public static String buildPropFullCaption(EntityType mainType, String fullPropName) {
        List<String> captions = new ArrayList<>();
        Map<String, IDataEntityProperty> props = findPropertys(mainType, fullPropName);
        // The map always holds at least one entry, since every branch of findPropertys puts one.
        IDataEntityProperty firstProp = props.entrySet().iterator().next().getValue();
        if (null != firstProp) {
            IDataEntityType parentType = null;
            // For an entry field the entry type is the parent, so the header caption is added only
            // when the first field sits directly on the main entity.
            if (firstProp instanceof EntryProp) {
                parentType = ((EntryProp) firstProp).getItemType();
            } else {
                parentType = firstProp.getParent();
            }
            if (parentType instanceof MainEntityType) {
                captions.add(ResManager.loadKDString("单据头", "BillFieldEntityHelper_0", "bd-mpdm-common", new Object[]{}));
            }
        }
        for (Map.Entry<String, IDataEntityProperty> item : props.entrySet()) {
            // Unresolved segments and non-dynamic properties show their raw key; dynamic
            // properties use their display name, or the key when none is set.
            if (item.getValue() == null) {
                captions.add(item.getKey());
            } else {
                IDataEntityProperty property = item.getValue();
                if (property instanceof DynamicProperty) {
                    LocaleString displayCaption = ((DynamicProperty)property).getDisplayName();
                    captions.add(displayCaption == null ? item.getKey() : displayCaption.toString());
                } else {
                    captions.add(item.getKey());
                }
            }
        }
        // Captions are joined with '.', with the header caption first when it applies.
        return StringUtils.join(captions.toArray(), ".");
    }

    /**
     * @Description 获取屬性名稱
     * @param property
     * @return
     */
    public static String getAbsolutePropertyName(IDataEntityProperty property) {
        StringBuilder fieldName = new StringBuilder();
        // The field name is pushed first and each enclosing entry name after it, so popping yields
        // the outermost entry first. For example, field "qty" in entry "sub", which sits inside
        // entry "entry", becomes "entry.sub.qty".
        Stack<String> stack = new Stack<>();
        // A null property produces an empty string.
        if (property != null) {
            stack.push(property.getName());
            if (property.getParent() != null && property.getParent() instanceof EntryType) {
                EntryType parent = (EntryType) property.getParent();
                stack.push(parent.getName());
                while (parent.getParent() != null && parent.getParent() instanceof EntryType) {
                    parent = (EntryType) parent.getParent();
                    stack.push(parent.getName());
                }
            }
        }
        while (!stack.isEmpty()) {
            fieldName.append(stack.pop()).append('.');
        }
        if (fieldName.length() > 0) {
            return fieldName.substring(0, fieldName.length() - 1);// 去掉最后一个.
        }
        return fieldName.toString();
    }

    /**
     * @Description 获取屬性絕對顯示名稱
     * @param property
     * @return
     */
    public static String getAbsoluteDisplayPropertyName(IDataEntityProperty property) {
        StringBuilder disPlayName = new StringBuilder();
        // Only the direct parent is used: an entry field gets its entry's display name, and any
        // other field gets the header caption. Unlike getAbsolutePropertyName, it does not walk up
        // nested entries.
        if (property.getParent() != null && property.getParent() instanceof EntryType) {
            disPlayName.append(property.getParent().getDisplayName()).append('.');
        } else {
            disPlayName.append(
                ResManager.loadKDString("单据头", "BillFieldEntityHelper_0", "bd-mpdm-common", new Object[]{}))
                .append('.');
        }
        disPlayName.append(property.getDisplayName());
        return disPlayName.toString();
    }
}
