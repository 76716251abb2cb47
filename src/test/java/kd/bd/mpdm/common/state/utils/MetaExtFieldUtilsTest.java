/*
 * Tests finding extension fields in a form's metadata by each field's isv. Fields whose isv is
 * kingdee, kdxk, test or empty are not counted. The map of found fields is keyed by the field's
 * name, or by its key when it has no name.
 */
package kd.bd.mpdm.common.state.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.standin.Forms;
import kd.bos.standin.StandIn;

class MetaExtFieldUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    /**
     * A null name leaves the field without a name, which makes its key the map key.
     */
    private static FieldAp field(String key, String isv, String name) {
        FieldAp ap = new FieldAp();
        ap.setKey(key);
        ap.setIsv(isv);
        ap.setName(name == null ? null : new LocaleString(name));
        return ap;
    }

    @Test
    void a15DetectExtensionFields() {
        FieldAp mine = field("myfield", "abcd", "My Field");
        FieldAp unnamed = field("other", "abcd", null);
        // Only the two abcd fields are counted.
        Forms.declareForm("F1", "ext_bill", new FormAp(), field("qty", "kingdee", "Qty"), mine, unnamed,
            field("t", "test", "T"), field("e", "", "E"));
        Map<String, ?> ext = MetaExtFieldUtils.getExtensionFields("ext_bill");
        assertEquals(Map.of("My Field", mine, "other", unnamed), ext);
        assertTrue(MetaExtFieldUtils.hasExtensionFields("ext_bill"));
        // A form whose only field has isv kdxk has no extension fields.
        Forms.declareForm("F2", "std_bill", new FormAp(), field("qty", "kdxk", "Qty"));
        assertFalse(MetaExtFieldUtils.hasExtensionFields("std_bill"));
        // An unknown form key gives false rather than an exception.
        assertFalse(MetaExtFieldUtils.hasExtensionFields("no_such_form"));
    }
}
