/*
 * Answers whether a manufacturing system parameter is switched on by querying the mpdm_manusystem
 * parameter entries for one whose caption equals the key, is enabled and holds the text "true";
 * the named helper applies this to one fixed key.
 */
package kd.bd.mpdm.common.manusys;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 制造管理系统参数查询工具
 */
public class ManuSysParamUtils {
    private static final String ENTITY_MANUSYSTEM = "mpdm_manusystem";
    private static final String PARAM_VALUE_TRUE = "true";
    
    /**
     * 查询制造管理系统参数项是否启用且值为true
     * @param paramKey 参数项标识
     * @return 是否启用
     */
    public static boolean isEnabled(String paramKey) {
		// 查制造管理系统 - 启用参数详细信息 entryentity，过滤出已启用且值为true的paramKey参数
		DynamicObject result = QueryServiceHelper.queryOne(ENTITY_MANUSYSTEM, "entryentity.id",
				new QFilter[] { new QFilter("entryentity.attrkeycaption", "=", paramKey),
						new QFilter("entryentity.isenable", "=", true),
						new QFilter("entryentity.attrvalue", "=", PARAM_VALUE_TRUE)
						});
		// Any matching row is enough, and the selected id is not read here, so null means the
		// parameter is absent, disabled or not "true".
		return result != null;
    }
    
    /**
     * 查询制造管理系统参数项是否启用:wtoMustInput
     * @return 是否启用
     */
    public static boolean isWtoMustInputEnabled() {
    	return isEnabled("wtoMustInput");
    }
}
