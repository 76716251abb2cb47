/*
 * Starts a metadata check in background batches and tracks it through MulTaskCache.
 * dispatchBatchTask clears the page's previous run from the cache and stamps a new run id. It
 * selects form design entries from the chosen apps, filtered by keys, and splits them into batches
 * for at most five threads. Each batch is registered in the cache and handed as a runnable to the
 * shared pool. Each runnable runs the duplicate-key check when cktype is "A" and writes its result
 * under its batch name, where MulTaskCache readers later collect it.
 */
package kd.bd.mpdm.common.meta;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.utils.MMCCommonThreadPoolUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.form.IFormView;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.unifiedthreadpool.api.ThreadExecutorService;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.StringUtils;

public class MetaCkHelper {

	public static String dispatchBatchTask(IFormView view, DynamicObject curDyc, String pageId) {
		MulTaskCache mulTaskCache = new MulTaskCache(pageId);
		// The page's previous run id is read before it is overwritten, so that run's batch list,
		// logs and count can be removed.
		String oldOpTime = mulTaskCache.getPageOpTime(pageId);
		if (oldOpTime != null) {
			new MulTaskCache(oldOpTime).clearBatch();
		}
		mulTaskCache.setPageOpTime(pageId);
		// The id is read back because setPageOpTime builds it (page id plus timestamp) without
		// returning it.
		String pageOpTime = mulTaskCache.getPageOpTime(pageId);
		
		// 1、获取实体
		Map<String, String> entityIdNumMap = getEntityIdNumMap(curDyc);
		// 2、分配线程
		// 根据线程数分组，最多5个线程
		int threadCount = curDyc.getInt("threadCount");
		threadCount = threadCount > 5 ? 5 : threadCount;
		// 实体总数
		int size = entityIdNumMap.size();

		// batSize is size/threadCount rounded up and at least 1: 12 entities and 5 threads give 2,
		// bumped to 3, so four batches of 3. 2 entities give 0, bumped to 1, so two batches of 1.
		int batSize = size / threadCount;
		if (size % threadCount > 0 || batSize == 0) {
			batSize++;
		}
		// 3、并发处理实体
		ThreadExecutorService pool = MMCCommonThreadPoolUtil.getThreadExecutorService();
		List<Map<String, String>> entityIdNumMapList = new ArrayList<>(16);
		Lists.partition(new ArrayList<>(entityIdNumMap.keySet()), batSize).forEach(list -> {
			Map<String, String> curEntityIdNumMap = new HashMap<>(16);
			for (String key : list) {
				String value = entityIdNumMap.get(key);
				curEntityIdNumMap.put(key, value);
			}
			entityIdNumMapList.add(curEntityIdNumMap);
		});
		// 4、实时返回结果
		int pages = entityIdNumMapList.size();
		String batchInfo = String.format("%s-[%s]-%s-start-%s\r\n", TimeServiceHelper.formatUserNow(), pages, pageOpTime,
				"0%");
		view.getModel().setValue("resultinfo", batchInfo);
		MulTaskCache recalCache = new MulTaskCache(pageOpTime);
		// The total is stored so getPercent can compute progress from how many batches are no
		// longer pending.
		recalCache.setTakCount(pages);

		for (int pageIndex = 0; pageIndex < entityIdNumMapList.size(); pageIndex++) {
			Map<String, String> runEntityIdNumMap = entityIdNumMapList.get(pageIndex);
			// The batch name, e.g. "3-[2/4]", holds the batch size, the 1-based index and the page
			// count, and is also the suffix of the batch's log key.
			String batchStr = String.format("%s-[%s/%s]", batSize, pageIndex + 1, pages);
			// The batch is listed before its task is submitted, so a task that finishes at once
			// writes its log for a batch that is already pending.
			recalCache.addBatch(batchStr);
			Runnable runnable = getRunnable(curDyc, runEntityIdNumMap, batchStr, pageOpTime);
			// The caller's request and operation contexts are passed along with each task.
			pool.execute(runnable, MMCCommonThreadPoolUtil.TaskTypeEnum.PMC_TASK.getTaskTypeName(),
					RequestContext.get(), OperationContext.get());

		}
		return batchInfo;
	}

	private static Map<String, String> getEntityIdNumMap(DynamicObject curDyc) {
		Set<String> appIds = new HashSet<>(16);
		DynamicObjectCollection appDycs = curDyc.getDynamicObjectCollection("app");
		for (DynamicObject appDyc : appDycs) {
			DynamicObject baseDyc = appDyc.getDynamicObject("fbasedataid");
			String pkValue = baseDyc.getString("id");
			appIds.add(pkValue);
		}

		String keysStr = curDyc.getString("keys");

		if (StringUtils.isEmpty(keysStr)) {
			// Falls back to keys_tag when keys is empty.
			keysStr = curDyc.getString("keys_tag");
		}

		Set<String> keys = new HashSet<>(16);
		if (StringUtils.isNotEmpty(keysStr)) {
			// 回车、单个或多个空格
			keys.addAll(Arrays.asList(keysStr.split("\\s+|[\\r\\n]+")));
		}

		// 获取元数据实体对应的 DBRoute Key
		IDataEntityType dataEntityType = OrmUtils.getDataEntityType(DesignEntityMeta.class);
		// T_META_FORMDESIGN is queried on the database route of the design entity metadata.
		String metaDbRouteKey = dataEntityType.getDBRouteKey();
		DBRoute metaDbRoute = new DBRoute(metaDbRouteKey);

		Map<String, String> entityIdNumMap = new HashMap<>(16);
		SqlBuilder desSB = new SqlBuilder();

		desSB.append("select fid,fnumber from T_META_FORMDESIGN  where ");
		desSB.appendIn("fbizappid", appIds.toArray());

		DataSet desDs = DB.queryDataSet("", metaDbRoute, desSB);

		for (Row row : desDs) {
			String number = row.getString("fnumber");
			// With no keys, every form is checked. Otherwise a form is kept when its number
			// contains any key lowercased first, so input "BD_Mat" matches the number "bd_mat".
			boolean isNeedCk = keys.isEmpty();
			for (String key : keys) {
				if (number.contains(key.toLowerCase())) {
					isNeedCk = true;
				}
			}
			if (isNeedCk) {
				entityIdNumMap.put(row.getString("fid"), number);
			}
		}

		return entityIdNumMap;
	}

	/**
	 * 后台任务执行接口
	 * 
	 * @param curDyc 当前检查参数
	 * @param runEntityIdNumMap 本批次实体id与编码
	 * @param batchStr 批次标识
	 * @param pageOpTime 当前任务唯一标识
	 * @return 批次任务
	 */
	private static Runnable getRunnable(DynamicObject curDyc, Map<String, String> runEntityIdNumMap, String batchStr,
			String pageOpTime) {
		return () -> {
			// cktype is read when the task runs; any value other than "A" leaves errMsgs empty and
			// reports success with an empty result.
			String ckType = curDyc.getString("cktype");

			MulTaskCache recalCache = new MulTaskCache(pageOpTime);

			try {
				List<String> errMsgs = new ArrayList<>(16);
				if ("A".equals(ckType)) {
					MetaCkDulHandle metaCkDulHandle = new MetaCkDulHandle();
					errMsgs = metaCkDulHandle.handle(runEntityIdNumMap);
				}

				StringBuilder sb = new StringBuilder();

				int i = 1;
				for (String errMsg : errMsgs) {
					if (sb.length() < 1) {
						sb.append("\r\n");
					}
					// Failure messages are numbered plainly, and duplicate findings get a prefix,
					// e.g. "1、metaCkFalse-Name（num）：a".
					String ckFalseStr = errMsg.contains("ckerror") ? "、" : "、metaCkFalse-";
					sb.append(i++).append(ckFalseStr).append(errMsg).append("\r\n");
				}

				String errMsg = sb.toString();
				// 更新后台任务执行结果
				recalCache.setBatchMsg(batchStr, batchStr + String.format("-sucess-result[%s]", errMsg));

			} catch (Throwable e) {
				// 更新后台任务执行结果
				recalCache.setBatchMsg(batchStr,
						batchStr + "-error：\r\n" + ExceptionUtils.getExceptionStackTraceMessage(new Exception(e)));
			}
		};
	}
}
