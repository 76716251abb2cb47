/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.function.FunctionType;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;

/**
 * The host's side of forms: form metadata, the entity of a form, the common formula function
 * types and the open pages. The stand-in's form classes answer from what is declared here.
 */
public final class Forms {

    private static final Map<String, String> ENTITY_TYPE_IDS = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, String> IDS_BY_NUMBER = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, FormMetadata> METADATA = Collections.synchronizedMap(new HashMap<>());
    private static final List<FunctionType> FUNCTION_TYPES = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, IFormView> PAGES = Collections.synchronizedMap(new HashMap<>());

    static {
        StandIn.onReset(() -> {
            ENTITY_TYPE_IDS.clear();
            IDS_BY_NUMBER.clear();
            METADATA.clear();
            FUNCTION_TYPES.clear();
            PAGES.clear();
        });
    }

    private Forms() {
    }

    /** The entity a form shows (FormMetadataCache.getFormConfig); by default the form id itself. */
    public static void declareEntityTypeId(String formId, String entityTypeId) {
        ENTITY_TYPE_IDS.put(formId, entityTypeId);
    }

    /** Declares the runtime metadata of form id (read by MetadataDao) under its number. */
    public static FormMetadata declareForm(String id, String number, FormAp root, ControlAp<?>... items) {
        FormMetadata meta = new FormMetadata(root, new ArrayList<>(Arrays.asList(items)));
        IDS_BY_NUMBER.put(number, id);
        METADATA.put(id, meta);
        return meta;
    }

    /** Adds a common formula function type (FunctionTypes.getCommonFuncs). */
    public static void declareFunctionType(String id, String name) {
        FUNCTION_TYPES.add(new FunctionType(id, name));
    }

    /** An open page, found by IFormView.getViewNoPlugin(pageId). */
    public static void putPage(String pageId, IFormView view) {
        PAGES.put(pageId, view);
    }

    public static String entityTypeId(String formId) {
        return ENTITY_TYPE_IDS.getOrDefault(formId, formId);
    }

    public static String idByNumber(String number) {
        return IDS_BY_NUMBER.get(number);
    }

    public static FormMetadata metadata(String id) {
        return METADATA.get(id);
    }

    public static List<FunctionType> functionTypes() {
        synchronized (FUNCTION_TYPES) {
            return new ArrayList<>(FUNCTION_TYPES);
        }
    }

    public static IFormView page(String pageId) {
        return PAGES.get(pageId);
    }
}
