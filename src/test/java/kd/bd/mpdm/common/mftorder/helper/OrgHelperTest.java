/*
 * Tests OrgHelper's organisation lookups against permission grants, session org, org views and org
 * relations registered through Perms, Session and Org, with StandIn.reset() before each test so
 * nothing carries over. The default org prefers a granted session org, currency goes through the
 * related accounting org, and the production and purchase lookups fall back to the first permitted
 * or first matching org.
 */
package kd.bd.mpdm.common.mftorder.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Org;
import kd.bos.standin.Perms;
import kd.bos.standin.Session;
import kd.bos.standin.StandIn;

class OrgHelperTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    @Test
    void b23DefaultOrg() {
        Perms.grant(1L, "pom_mftorder", null, 200L, 100L);
        Session.org(100L);
        // The grant lists 200 then 100; session org 100 is granted, so it is returned as it is.
        assertEquals(100L, OrgHelper.getDefaultOrg("pom_mftorder", "04"));
        Session.org(300L);
        // Session org 300 is not granted, so the first granted org, 200, is returned.
        assertEquals(200L, OrgHelper.getDefaultOrg("pom_mftorder", "04"));
        assertEquals(List.of(200L, 100L), OrgHelper.getHasPermissionOrg("pom_mftorder", "04"));
        // Nothing is granted on pom_mftstock, so there is no default org.
        assertNull(OrgHelper.getDefaultOrg("pom_mftstock", "04"));
    }

    @Test
    void orgLookups() {
        // currency: base currency of the accounting org related to the org
        DynamicObject cny = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        cny.set("number", "CNY");
        SaveServiceHelper.save(new DynamicObject[] {cny});
        Org.relation("10", 900L, "05", 100L, false);
        // Org 100 relates to accounting org 900, whose base currency is the saved CNY record, so
        // getCurrency resolves 100 to 900 to CNY.
        Org.accountingInfo(900L, Map.of("baseCurrencyID", cny.getPkValue()));
        assertEquals("CNY", OrgHelper.getCurrency(100L).getString("number"));
        // Org 101 has no relation, and a null org is accepted; both give null.
        assertNull(OrgHelper.getCurrency(101L));
        assertNull(OrgHelper.getCurrency(null));

        // production org: the user's org when it is one and permitted, else the first permitted one
        Org.org(100L, "01");
        Org.org(200L, "04");
        Org.org(201L, "04");
        Perms.grant(5L, "pom_mftorder", "47150e89000000ac", 100L, 201L);
        // Org 100 is granted but is a view 01 org, so the first granted view 04 org, 201, is
        // taken; with 201 as the user org it is kept.
        assertEquals(201L, OrgHelper.getMftOrgByUserOrg(5L, 100L, "pom_mftorder", "pom"));
        assertEquals(201L, OrgHelper.getMftOrgByUserOrg(5L, 201L, "pom_mftorder", "pom"));
        assertNull(OrgHelper.getMftOrgByUserOrg(5L, 100L, "pom_mftstock", "pom"));

        // purchase org of a stock org: the related org of view 02, else the first org of view 02
        Org.org(300L, "02");
        Org.org(301L, "02");
        Org.relation("05", 400L, "02", 301L, true);
        assertEquals(301L, OrgHelper.getPurchaseOrg(400L));
        // Stock org 401 has no view 02 relation, so the first view 02 org, 300, is returned.
        assertEquals(300L, OrgHelper.getPurchaseOrg(401L));

        // the bos_org form: itself when a purchase org, else the default relation, else the first of view 02
        Org.property(300L, "fispurchase", true);
        Org.property(400L, "fispurchase", false);
        Org.property(401L, "fispurchase", false);
        // Org 300 is itself a purchase org; 400 follows its default relation to 301; 401 has none
        // and gets the first view 02 org, 300; id 0 finds nothing.
        assertEquals(300L, OrgHelper.getPurchaseOrg(300L, false, false).getPkValue());
        assertEquals(301L, OrgHelper.getPurchaseOrg(400L, true, true).getPkValue());
        assertEquals(300L, OrgHelper.getPurchaseOrg(401L, true, true).getPkValue());
        assertNull(OrgHelper.getPurchaseOrg(0L, true, true));
    }
}
