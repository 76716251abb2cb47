/*
 * Keeps a default text together with its resource id and project. Each enum constant holds one
 * instance, and every loadKDString call asks ResManager again, so the text follows the language in
 * effect at call time.
 */
package kd.bd.mpdm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举多语言文本：保存默认文本及资源标识，使用时再按当前语言加载
 */
public class MultiLangEnumBridge {

    private String defaultText;

    private String resourceId;

    private String resourceProject;

    public MultiLangEnumBridge(String defaultText, String resourceId, String resourceProject) {
        this.defaultText = defaultText;
        this.resourceId = resourceId;
        this.resourceProject = resourceProject;
    }

    /**
     * Placeholders such as %1$s are returned unformatted; callers format the text.
     */
    public String loadKDString() {
        return ResManager.loadKDString(defaultText, resourceId, resourceProject);
    }
}
