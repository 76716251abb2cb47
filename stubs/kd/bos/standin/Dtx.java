/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import kd.bos.db.tx.TX;
import kd.bos.kdtx.common.Param;
import kd.bos.kdtx.common.entity.BranchExecuteInfo;
import kd.bos.kdtx.sdk.constant.GlobalSessionType;

/**
 * Distributed (EC) transactions in process. begin opens a global session on the thread until the
 * enclosing transaction commits (TX.afterCommit); then each registered branch runs through the
 * handler "dtx:" + serviceName, called with (branchScenesCode, {param, bizId}). A failing branch is
 * kept as uncompleted. The host reads what was begun in sessions().
 */
public final class Dtx {

    /** A registered branch. */
    public record Branch(String cloudId, String appId, String serviceName, Param param, String branchScenesCode, String bizId) {
    }

    /** A begun global session. */
    public static final class Session {
        public final String xid;
        public final String scenesCode;
        public final String routeKey;
        public final GlobalSessionType type;
        public final List<Branch> branches = new ArrayList<>();
        public String businessType;
        public List<String> businessInfo;
        public boolean async;
        private Session outer;
        private boolean closed;

        Session(String xid, String scenesCode, String routeKey, GlobalSessionType type) {
            this.xid = xid;
            this.scenesCode = scenesCode;
            this.routeKey = routeKey;
            this.type = type;
        }
    }

    private record Failure(Session session, String bizId, BranchExecuteInfo info) {
    }

    private static final AtomicLong XIDS = new AtomicLong();
    private static final List<Session> SESSIONS = Collections.synchronizedList(new ArrayList<>());
    private static final List<Failure> FAILURES = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Set<String>> DECLARED = Collections.synchronizedMap(new HashMap<>());
    private static final ThreadLocal<Session> OPEN = new ThreadLocal<>();
    private static final ThreadLocal<Session> LAST = new ThreadLocal<>();

    static {
        StandIn.onReset(() -> {
            SESSIONS.clear();
            FAILURES.clear();
            DECLARED.clear();
            OPEN.remove();
            LAST.remove();
        });
    }

    private Dtx() {
    }

    /** Host: every global session begun so far, in order. */
    public static List<Session> sessions() {
        synchronized (SESSIONS) {
            return new ArrayList<>(SESSIONS);
        }
    }

    /** Host: declares bill numbers with an unfinished transaction of a business type. */
    public static void declareUnfinished(String businessType, String... billnos) {
        DECLARED.computeIfAbsent(businessType, k -> Collections.synchronizedSet(new HashSet<>())).addAll(Arrays.asList(billnos));
    }

    /** The thread's innermost open session, or null. */
    public static Session open() {
        return OPEN.get();
    }

    /** The session last begun on the thread. */
    public static Session last() {
        Session s = LAST.get();
        if (s == null) {
            throw new IllegalStateException("stand-in: no global transaction begun");
        }
        return s;
    }

    public static void begin(String scenesCode, String routeKey, GlobalSessionType type) {
        Session s = new Session("xid-" + XIDS.incrementAndGet(), scenesCode, routeKey, type);
        s.outer = OPEN.get();
        OPEN.set(s);
        LAST.set(s);
        SESSIONS.add(s);
        TX.afterCommit(() -> close(s));
    }

    public static void register(Branch branch) {
        Session s = last();
        s.branches.add(branch);
        if (s.closed) {
            run(s, branch);
        }
    }

    private static void close(Session s) {
        s.closed = true;
        // sessions of one transaction close in begin order: unwind every closed one on top
        while (OPEN.get() != null && OPEN.get().closed) {
            OPEN.set(OPEN.get().outer);
        }
        for (Branch b : new ArrayList<>(s.branches)) {
            run(s, b);
        }
    }

    private static void run(Session s, Branch b) {
        try {
            Remote.call("dtx:" + b.serviceName(), b.branchScenesCode(), new Object[]{b.param(), b.bizId()});
        } catch (RuntimeException e) {
            String error = e.getMessage() == null ? e.toString() : e.getMessage();
            FAILURES.add(new Failure(s, b.bizId(), new BranchExecuteInfo(b.branchScenesCode(), error)));
        }
    }

    public static Map<String, List<BranchExecuteInfo>> uncompleted(String businessId) {
        Map<String, List<BranchExecuteInfo>> result = new LinkedHashMap<>();
        synchronized (FAILURES) {
            for (Failure f : FAILURES) {
                if (f.bizId() != null && (f.bizId().equals(businessId) || f.bizId().startsWith(businessId + ","))) {
                    result.computeIfAbsent(f.session().xid, k -> new ArrayList<>()).add(f.info());
                }
            }
        }
        return result;
    }

    public static List<String> unfinishedBillnos(String businessType, List<String> billnos) {
        Set<String> unfinished = new HashSet<>(DECLARED.getOrDefault(businessType, Collections.emptySet()));
        synchronized (FAILURES) {
            for (Failure f : FAILURES) {
                if (Objects.equals(f.session().businessType, businessType) && f.session().businessInfo != null) {
                    unfinished.addAll(f.session().businessInfo);
                }
            }
        }
        return billnos.stream().filter(unfinished::contains).collect(Collectors.toList());
    }
}
