/*
 * Tests fanning a batch of remote calls out over the registered instances of an app. One result
 * comes back per parameter array, in input order. setUp registers the endpoint for CLS; its
 * handler records the host:port of the instance that ran each call. Instances must be added with
 * Remote.addService before invoking, otherwise the helper throws. The file also covers name
 * checks, app-split instance choice and the load-balance factory.
 */
package kd.bd.mpdm.common.service.endpoint;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.standin.Params;
import kd.bos.standin.Remote;
import kd.bos.standin.StandIn;

class HighPerformanceInvokeHelperTest {

    /**
     * Class name the endpoint handler is registered under. Invocations must pass exactly this
     * name.
     */
    private static final String CLS = "kd.mmc.demo.CalcService";
    /**
     * Filled by the handler for every call, possibly from several threads, hence the synchronized
     * wrapper.
     */
    private final Set<String> hosts = Collections.synchronizedSet(new HashSet<>());

    @BeforeEach
    void setUp() {
        StandIn.reset();
        // the remote method: args[0] * 10, failing for 2; notes the instance that ran it
        StandIn.register("endpoint:" + CLS, (StandIn.Handler) (method, args) -> {
            ServiceInfo at = Remote.currentTarget();
            hosts.add(at.getIp() + ":" + at.getRpcPort());
            assertEquals("calc", method);
            if (args == null) {
                return "none";
            }
            if ((Integer) args[0] == 2) {
                throw new IllegalStateException("two is bad");
            }
            return (Integer) args[0] * 10;
        });
    }

    /**
     * Wraps each value as a one-element argument array, so params(1, 3) makes two calls, with args
     * {1} and {3}.
     */
    private static List<Object[]> params(Object... values) {
        List<Object[]> list = new ArrayList<>();
        for (Object v : values) {
            list.add(new Object[] {v});
        }
        return list;
    }

    @Test
    void d15FanOutOverInstances() {
        Remote.addService(new String[] {"mmc"}, false, "127.0.0.1", 8001);
        Remote.addService(new String[] {"mmc"}, false, "127.0.0.2", 8002);
        // The third instance is added with the flag set to true. Without app split, the assertion
        // below shows it never runs a call.
        Remote.addService(new String[] {"mmc"}, true, "127.0.0.9", 8009);

        // Results keep input order, so index 2 (value 2) is the failure and index 11 (value 13)
        // returns 130.
        List<EndPointInvokerResult> results = HighPerformanceInvokeHelper.batchTaskSyncDistributeInvoker("mmc", CLS, "calc",
            params(1, 3, 2, 4, 5, 6, 7, 8, 9, 11, 12, 13));
        assertEquals(12, results.size());
        assertEquals(10, results.get(0).getReturnResult());
        assertEquals(30, results.get(1).getReturnResult());
        assertTrue(results.get(0).isSuccess());
        // An exception in the remote method becomes an unsuccessful result with a null return and
        // the exception text in its error message. The rest of the batch still completes.
        assertFalse(results.get(2).isSuccess());
        assertNull(results.get(2).getReturnResult());
        assertTrue(results.get(2).getErrorMsg().contains("two is bad"));
        assertEquals(130, results.get(11).getReturnResult());
        assertFalse(hosts.contains("127.0.0.9:8009"));

        // null params: one call with null args
        List<EndPointInvokerResult> one = HighPerformanceInvokeHelper.batchTaskSyncDistributeInvoker("mmc", CLS, "calc", null);
        assertEquals(1, one.size());
        assertEquals("none", one.get(0).getReturnResult());
    }

    @Test
    void instanceChoiceAndErrors() {
        // With no instance registered for mmc, the helper throws KDBizException, and the exact
        // message is checked.
        assertEquals("没有找到“mmc”服务,请检查服务状态", assertThrows(KDBizException.class,
            () -> HighPerformanceInvokeHelper.batchTaskSyncDistributeInvoker("mmc", CLS, "calc", params(1))).getMessage());
        // with app split only the instances of the app are used, gateways included
        Params.appSplit(true);
        Remote.addService(new String[] {"pdm"}, false, "127.0.0.1", 8001);
        Remote.addService(new String[] {"mmc", "pdm"}, true, "127.0.0.3", 8003);
        // Calling the invoker directly with an explicit "RANDOM" strategy returns the same ordered
        // results as the helper.
        List<EndPointInvokerResult> r = new EndPointDistributeSyncServiceInvoker()
            .invoke(new EndPointInvocation("mmc", CLS, "calc", params(1, 3, 4), "RANDOM"));
        assertEquals(List.of(10, 30, 40), List.of(r.get(0).getReturnResult(), r.get(1).getReturnResult(), r.get(2).getReturnResult()));
        assertEquals(Set.of("127.0.0.3:8003"), hosts);
        // No instance lists scm, so the call is rejected.
        assertThrows(KDBizException.class,
            () -> HighPerformanceInvokeHelper.batchTaskSyncDistributeInvoker("scm", CLS, "calc", params(1)));
        // empty names
        assertEquals("className不能为空。", assertThrows(KDBizException.class,
            () -> HighPerformanceInvokeHelper.batchTaskSyncDistributeInvoker("mmc", "", "calc", null)).getMessage());
        assertEquals("methodName不能为空。", assertThrows(KDBizException.class,
            () -> HighPerformanceInvokeHelper.batchTaskSyncDistributeInvoker("mmc", CLS, null, null)).getMessage());
        // A null app name is rejected in the same way as an empty class or method name.
        assertThrows(KDBizException.class, () -> HighPerformanceInvokeHelper.batchTaskSyncDistributeInvoker(null, CLS, "calc", null));
    }

    @Test
    void d16PickInstance() {
        // A null name gives the random balancer. The RANDOM name and the unknown "roundrobin" both
        // return that same object, so unknown names fall back to it.
        IEndpointLoadBalance random = EndPointLoadBalanceFactory.getLoadBalance(null);
        assertTrue(random instanceof EndPointRandomLoadBalance);
        assertSame(random, EndPointLoadBalanceFactory.getLoadBalance(EndPointLoadBalanceCons.RANDOM.name()));
        assertSame(random, EndPointLoadBalanceFactory.getLoadBalance("roundrobin"));
        ServiceInfo a = Remote.addService(new String[] {"mmc"}, false, "127.0.0.1", 8001);
        // A one-element list gives its only element, and a null list gives null.
        assertSame(a, random.select(List.of(a)));
        assertNull(random.select(null));
    }
}
