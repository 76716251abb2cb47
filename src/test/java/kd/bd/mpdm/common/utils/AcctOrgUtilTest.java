/*
 * Checks that AcctOrgUtil resolves the accounting company of manufacturing orgs through the
 * getCompanyByOrgAndCorporation dispatch, searching upward and not limiting the search to business
 * units.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.StandIn;

class AcctOrgUtilTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    @Test
    void e1CompanyOfMftOrg() {
        Map<Long, Long> companies = new HashMap<>();
        companies.put(100L, 10L);
        companies.put(200L, 0L);
        // The handler asserts the method name and flags, then answers only for orgs it knows, so
        // org 300 has no entry in the returned map.
        StandIn.register("dispatch:mpscmm/msbd/CommonHelperService", (StandIn.Handler) (method, args) -> {
            assertEquals("getCompanyByOrgAndCorporation", method);
            Map<?, ?> param = (Map<?, ?>) args[1];
            assertEquals(Boolean.FALSE, param.get("isBizUnit"));
            assertEquals(Boolean.TRUE, param.get("isSearchUpward"));
            Map<Long, Long> result = new HashMap<>();
            for (Object org : (List<?>) args[0]) {
                if (companies.containsKey(org)) {
                    result.put((Long) org, companies.get(org));
                }
            }
            return result;
        });
        // A missing entry and a mapped 0 both come back as 0 from the single-org call, while the
        // batch call returns the service's map as it is.
        assertEquals(10L, AcctOrgUtil.getAcctOrgByMftOrg(100L));
        assertEquals(0L, AcctOrgUtil.getAcctOrgByMftOrg(200L));
        assertEquals(0L, AcctOrgUtil.getAcctOrgByMftOrg(300L));
        assertEquals(companies, AcctOrgUtil.getBatchCompanyByOrgAndCorporation(Set.of(100L, 200L)));
    }
}
