/*
 * Holds everything one batch remote call needs: the target app, class and method, an optional
 * load-balance name, and one task per parameter array. The constructor checks the three names and
 * wraps each parameter array in a task. The invokers then read these fields and use the task list
 * to decide how many calls to make.
 */
package kd.bd.mpdm.common.service.endpoint;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;

/**
 * 表示需要执行invoker参数
 */
public class EndPointInvocation {
	/**
	 * 项目
	 */
	private String appId;
	/**
	 * 接口类名
	 */
	private String className;
	/**
	 * 方法名
	 */
	private String methodName;

	/**
	 * Task列表
	 */
	private List<EndPointTask> endPointTasks;

	/**
	 * 负载算法策略
	 */
	private String loadBalance;

	/**
	 * @param taskParams 每个参数列表
	 */
	public EndPointInvocation(String appId, String className, String methodName, List<Object[]> taskParams) {
		// Leaves the load-balance name null, which the factory resolves to random selection.
		this(appId, className, methodName, taskParams, null);
	}

	/**
	 * @param taskParams    每个Task参数列表
	 * @param loadBalance   负载算法策略
	 */
	public EndPointInvocation(String appId, String className, String methodName, List<Object[]> taskParams,
			String loadBalance) {
		// Null or empty names are rejected up front, so a bad request fails before any instance
		// lookup or thread work starts.
		if (StringUtils.isEmpty(appId)) {
			throw new KDBizException(ResManager.loadKDString("“appId不能为空。", "EndPointInvocation_1", "bd-mpdm-common",
					new Object[0]));
		}
		if (StringUtils.isEmpty(className)) {
			throw new KDBizException(ResManager.loadKDString("className不能为空。", "EndPointInvocation_2", "bd-mpdm-common",
					new Object[0]));
		}
		if (StringUtils.isEmpty(methodName)) {
			throw new KDBizException(ResManager.loadKDString("methodName不能为空。", "EndPointInvocation_3", "bd-mpdm-common",
					new Object[0]));
		}
		List<EndPointTask> endPointTasksTemp = new ArrayList<>();
		// taskParams只有一个对象，且对象数组为null
		if (taskParams == null) {
			endPointTasksTemp.add(new EndPointTask(null));
		} else {
			// Each array becomes its own task, e.g. three arrays give three remote calls whose
			// results come back in the same order.
			for (Object[] taskParam : taskParams) {
				endPointTasksTemp.add(new EndPointTask(taskParam));
			}
		}
		this.appId = appId;
		this.className = className;
		this.methodName = methodName;
		this.endPointTasks = endPointTasksTemp;
		this.loadBalance = loadBalance;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public List<EndPointTask> getEndPointTasks() {
		return endPointTasks;
	}

	/**
	 * Replacing the list skips the constructor's wrapping; the invokers use whatever list is set
	 * here.
	 */
	public void setEndPointTasks(List<EndPointTask> endPointTasks) {
		this.endPointTasks = endPointTasks;
	}

	public String getLoadBalance() {
		return loadBalance;
	}

	public void setLoadBalance(String loadBalance) {
		this.loadBalance = loadBalance;
	}
}
