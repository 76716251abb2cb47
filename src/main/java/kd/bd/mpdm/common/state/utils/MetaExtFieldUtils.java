/*
 * Reads a form's runtime metadata by its number and collects the field controls whose ISV tag is
 * set and not in a fixed exclusion set, keyed by display name. The boolean check only asks whether
 * that map is non-empty. An unknown form number or missing runtime metadata gives an empty map
 * rather than null.
 */
package kd.bd.mpdm.common.state.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

public class MetaExtFieldUtils {

    /**
     * Field controls tagged with any of these ISV values are never reported as extension fields,
     * nor are controls with a null or empty tag.
     */
    private static final Set<String> ISV_LIST = new HashSet<>(
        Arrays.asList("kingdee", "kdxk", "test"));

    private MetaExtFieldUtils() {
        
    }

    /**
     * 获取单据的扩展字段，key-扩展字段名称，value-扩展字段
     * @param entityNumber 单据标识
     * @return 扩展字段
     */
    public static Map<String, ControlAp<?>> getExtensionFields(String entityNumber) {
        Map<String, ControlAp<?>> extFields = new HashMap<>(8);

        String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
        if (entityId == null) {
            return extFields;
        }

        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Form);
        if (formMeta == null) {
            return extFields;
        }

        List<ControlAp<?>> items = formMeta.getItems();
        for (ControlAp<?> item : items) {
            if (!(item instanceof FieldAp)) {
                continue;
            }

            String isv = item.getIsv();
            if (isv != null && !isv.isEmpty() && !ISV_LIST.contains(isv)) {
                // The localized caption is the map key, falling back to the control key when no
                // name is set; two fields with the same caption keep only the last one read.
                String displayName = item.getName() != null ? item.getName().getLocaleValue() : item.getKey();
                extFields.put(displayName, item);
            }
        }

        return extFields;
    }

    /**
     * 判断单据是否有扩展字段
     * @param entityNumber 单据标识
     * @return 结果，true-有扩展字段，false-无扩展字段
     */
    public static boolean hasExtensionFields(String entityNumber) {
        return !getExtensionFields(entityNumber).isEmpty();
    }
}
