/*
 * Checks how TransactProductEditHelper lays out the transaction product form from the domain of
 * the selected transaction type, and how it fills the biztype field from a domain id cached on the
 * parent list page. Each test defines an mpdm_transactiontype entity and an mpdm_transactproduct
 * basedata with a transactiontype reference and a biztype text field, then drives one model and
 * view through the helper. The domain helper has to run before setVisibleByDomain, because the
 * helper takes the domain from the transactiontype value on the model.
 */
package kd.bd.mpdm.common.transactproduct.helper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.Forms;
import kd.bos.standin.Model;
import kd.bos.standin.StandIn;
import kd.bos.standin.View;

class TransactProductEditHelperTest {

    private Model model;
    private View view;

    /**
     * Runs before every test so that entity definitions and page registrations from one test do
     * not carry over into the next.
     */
    @BeforeEach
    void setUp() {
        StandIn.reset();
        for (String open : new String[] {"mpdm_transactiontype"}) {
            Entities.entity(open).type().setOpen(true);
        }
        Entities.basedata("mpdm_transactproduct").ref("transactiontype", "mpdm_transactiontype").text("biztype");
        model = new Model("mpdm_transactproduct");
        view = new View("mpdm_transactproduct", model);
    }

    /**
     * Builds a transaction type whose domain field holds the given code and sets it as the model's
     * transactiontype, which is where setVisibleByDomain picks up the domain.
     */
    private void domain(String domain) {
        DynamicObject type = BusinessDataServiceHelper.newDynamicObject("mpdm_transactiontype");
        type.set("domain", domain);
        model.setValue("transactiontype", type);
    }

    @Test
    void c17LayoutByDomain() {
        domain("7");
        TransactProductEditHelper.setVisibleByDomain(view, model);
        // With domain 7 these four fields are shown and tabs 3 and 5 are hidden. Three controls
        // are also locked, so technisrptdim ends up visible but read-only.
        for (String key : new String[] {"expandstock", "technissrc", "technisrptdim", "mroordertype"}) {
            assertEquals(Boolean.TRUE, view.getVisible(key), key);
        }
        assertEquals(Boolean.FALSE, view.getVisible("tabpageap3"));
        assertEquals(Boolean.FALSE, view.getVisible("tabpageap5"));
        for (String key : new String[] {"backflushtime", "technisrptdim", "fieldsetpanelap22"}) {
            assertEquals(Boolean.FALSE, view.getEnable(key), key);
        }
    }

    @Test
    void layoutOfOtherDomainsAndBizType() {
        domain("5");
        TransactProductEditHelper.setVisibleByDomain(view, model);
        // Domain 5 is the reverse of domain 7 here: tab 5 is shown, mroordertype is hidden and
        // backflushtime stays editable.
        assertEquals(Boolean.TRUE, view.getVisible("tabpageap5"));
        assertEquals(Boolean.FALSE, view.getVisible("mroordertype"));
        assertEquals(Boolean.TRUE, view.getEnable("backflushtime"));
        // A second call on the same view with domain 3 overrides what domain 5 set: tab 5 becomes
        // hidden and tab 3 is shown.
        domain("3");
        TransactProductEditHelper.setVisibleByDomain(view, model);
        assertEquals(Boolean.FALSE, view.getVisible("tabpageap5"));
        assertEquals(Boolean.TRUE, view.getVisible("tabpageap3"));
        // A fresh view with domain 9 never gets tab 3 set, so getVisible returns null rather than
        // false.
        View other = new View("mpdm_transactproduct", model);
        domain("9");
        TransactProductEditHelper.setVisibleByDomain(other, model);
        assertNull(other.getVisible("tabpageap3"));

        // setBizTypeValue reaches the parent page through the form show parameter's parent page id
        // and reads domainid from that page's cache, so registering the list under list1 links the
        // two.
        ListView list = new ListView("bos_list", "mpdm_transactproduct");
        Forms.putPage("list1", list);
        FormShowParameter param = new FormShowParameter();
        param.setParentPageId("list1");
        view.setFormShowParameter(param);
        // This domain id leaves biztype empty, while the code 3 is copied into biztype unchanged.
        list.getPageCache().put("domainid", "8609760E-EF83-4775-A9FF-CCDEC7C0B689");
        TransactProductEditHelper.setBizTypeValue(view, model, "biztype");
        assertEquals("", model.getDataEntity().getString("biztype"));
        list.getPageCache().put("domainid", "3");
        TransactProductEditHelper.setBizTypeValue(view, model, "biztype");
        assertEquals("3", model.getDataEntity().getString("biztype"));
    }
}
