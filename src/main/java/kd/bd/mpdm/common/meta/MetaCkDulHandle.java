/*
 * Finds control keys used more than once in form metadata. For each entity id in the map it reads
 * the runtime form metadata and skips non-form and parameter-form metadata. It then walks the
 * controls, ignoring empty keys, buttons and list columns, and gathers repeated keys into one
 * message per entity. A failure on one entity is logged and turned into a "ckerror" message, and
 * the loop goes on with the next entity. The returned list is empty when no duplicates or failures
 * occur.
 */
package kd.bd.mpdm.common.meta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.ParameterFormAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.list.ListColumnAp;

import org.apache.commons.lang.StringUtils;

public class MetaCkDulHandle {
	
	private final static Log logger = LogFactory.getLog(MetaCkDulHandle.class);
	
	public List<String> handle(Map<String, String> entityIdNumMap) {
		
		List<String> errMsgs = new ArrayList<>(16);
				
		for (Map.Entry<String, String> entityIdNumEnt : entityIdNumMap.entrySet()) {
			String entityName = entityIdNumEnt.getValue();
			
			try {
				
				AbstractMetadata abstractMetadata = MetadataDao.readRuntimeMeta(entityIdNumEnt.getKey(),
						MetaCategory.Form);
	
				// 非表单元数据忽略
				if (!(abstractMetadata instanceof FormMetadata)) {
					continue;
				}
	
				FormAp rootAp = ((FormMetadata) abstractMetadata).getRootAp();
	
				// 参数类型单据忽略
				if (rootAp instanceof ParameterFormAp) {
					continue;
				}
				
				// 单据所有控件
				List<ControlAp<?>> items = ((FormMetadata) abstractMetadata).getItems();
	
				StringBuilder dulSb = new StringBuilder();
	
				// 去重
				Set<String> dulKeys = new HashSet<>(16);
	
				for (ControlAp<?> field : items) {
	
					String key = field.getKey();
	
					if (StringUtils.isEmpty(key) 
							// 按钮控件忽略
							|| field instanceof ButtonAp) {
						continue;
					}
					
					// 列表列控件忽略
					if(field instanceof ListColumnAp) {
						continue;
					}
					
					// HashSet.add returns false for a key already seen, so a key used three times
					// is listed twice.
					if (!dulKeys.add(key)) {
						
						// The header with the localized form name and entity number is written
						// only once, before the first duplicate.
						if (dulSb.length() < 1) {
							String entityLocName = ((FormMetadata) abstractMetadata).getRootAp().getName().getLocaleValue();
							dulSb.append(entityLocName).append("（").append(entityName).append("）：");
						}
						dulSb.append(key).append("、");
					}
	
				}
	
				if (dulSb.length() > 0) {
					// Drops the trailing separator, e.g. "Name（num）：a、b、" becomes "Name（num）：a、b".
					dulSb.deleteCharAt(dulSb.length() - 1);
					errMsgs.add(dulSb.toString());
				}
			} catch (Throwable e) {
				logger.error("MetaCkDulHandle_error", e);
				// The "ckerror" text is what MetaCkHelper's runnable checks to number check
				// failures without the duplicate-finding prefix.
				errMsgs.add(String.format("ckerror（%1$s）：%2$s", entityName, e.getMessage()));
			}

		}
		
		return errMsgs;
	}
}
