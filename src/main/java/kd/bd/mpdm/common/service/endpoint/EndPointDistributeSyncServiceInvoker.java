/*
 * Runs every task of an invocation concurrently on a shared thread pool, each against an instance
 * chosen by the load balancer, and blocks until all have finished. Results are written into an
 * array at each task's original position, so the returned list lines up with the input task list.
 * Failures are captured as unsuccessful results instead of being thrown.
 */
package kd.bd.mpdm.common.service.endpoint;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import kd.bd.mpdm.common.utils.ManuSysParameterUtil;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.StringUtils;

/**
 * 使用多线程并发调用
 */
public class EndPointDistributeSyncServiceInvoker extends AbstractEndPointInvoker {

	private Log logger = LogFactory.getLog(EndPointDistributeSyncServiceInvoker.class);

	private static final String defaultMaxPoolCount = "12";

	/**
	 * Shared by all instances of this class and created by the first constructor call, so a later
	 * pool-size setting has no effect once the pool exists.
	 */
	private static ThreadPool endPointThreadPool;
	
	public EndPointDistributeSyncServiceInvoker() {
		// The pool maximum comes from a system parameter, falling back to 12; a non-numeric value
		// makes parseInt throw here.
		String maxPoolCount = ManuSysParameterUtil.getQmcSystemProp("endpointinvoker", "maxPoolCount");
		if (StringUtils.isEmpty(maxPoolCount)) {
			maxPoolCount = defaultMaxPoolCount;
		}
		if (Objects.isNull(endPointThreadPool)) {
			endPointThreadPool = ThreadPools.newCachedThreadPool("EndPointDistributeServiceInvokerExecutor", 2,
					Integer.parseInt(maxPoolCount));
		}
	}

	@Override
	public List<EndPointInvokerResult> doInvoke(List<ServiceInfo> serviceInfos, IEndpointLoadBalance loadbalance,
			EndPointInvocation endPointInvocation) {
		// Sized to the task count so each worker writes only its own slot; with zero tasks the
		// latch starts at zero and an empty list comes back at once.
		EndPointInvokerResult[] results = new EndPointInvokerResult[endPointInvocation.getEndPointTasks().size()];
		// 检查服务
		checkServiceInfo(serviceInfos, endPointInvocation);
		CountDownLatch latch = new CountDownLatch(endPointInvocation.getEndPointTasks().size());
		Map<Long, Integer> taskOrderIndex = getTaskOrderIndex(endPointInvocation.getEndPointTasks());
		for (EndPointTask endPointTask : endPointInvocation.getEndPointTasks()) {
			int index = taskOrderIndex.get(endPointTask.getTaskId());
			endPointThreadPool.execute(() -> {
				ServiceInfo mservice = null;
				// A fresh instance is selected per task, so the tasks of one call can spread
				// across several hosts.
				try {
					// 负载均衡服务实例
					mservice = loadbalance.select(serviceInfos);
					if (mservice == null) {
						return;
					}
					Object result = endPointInvoke(mservice, endPointInvocation.getClassName(),
							endPointInvocation.getMethodName(), endPointTask.getParams());
					results[index] = new EndPointInvokerResult(result, null, true);
				} catch (Exception e) {
					// Any exception becomes a failed result holding the stack trace text, so one
					// failing task does not disturb the others or the returned list.
					String host = mservice == null ? "" : (mservice.getIp() + ":" + mservice.getRpcPort());
					logger.error("endpointInvoke host:{} Method {}#{} fail", host, endPointInvocation.getClassName(),
							endPointInvocation.getMethodName(), e);
					results[index] = new EndPointInvokerResult(null, ExceptionUtils.getExceptionStackTraceMessage(e),
							false);
				} finally {
					// Counting down in finally releases the latch on success, failure or early
					// return; without it await would wait forever.
					latch.countDown();
				}

			});
		}
		try {
			// 阻塞等待
			latch.await();
		} catch (InterruptedException e) {
			// Interruption while waiting is rethrown as a business exception with the interface's
			// error code; tasks already submitted keep running.
			throw new KDBizException(e, new ErrorCode(ERROR_CODE, e.getMessage()));
		}
		return Arrays.asList(results);
	}

}
