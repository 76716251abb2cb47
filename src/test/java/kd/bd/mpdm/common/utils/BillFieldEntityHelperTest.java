/*
 * Checks how BillFieldEntityHelper turns dotted field paths on a bill into the chain of properties
 * they pass through, and how it builds display captions and absolute names from those properties.
 * The setup builds a pom_mftorder bill with extend name pom_ext, a billno header field and a
 * treeentryentity entry. The entry holds a material reference, a qty decimal and a nested sub
 * entry, and material in turn refers to a unit basedata. findPropertys yields a map from path
 * segment to property in path order, and buildPropFullCaption joins the display names along that
 * chain.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class BillFieldEntityHelperTest {
    /**
     * Main entity type built in setUp, queried directly through findProperty and getAllEntities to
     * get properties that the helpers then resolve back to paths.
     */
    private MainEntityType order;

    @BeforeEach
    void setUp() {
        StandIn.reset();
        Entities.basedata("mpdm_je_material").displayName("物料").text("code").displayName("编码")
                .ref("unit", "mpdm_je_unit").displayName("单位");
        Entities.basedata("mpdm_je_unit").text("precision").displayName("精度");
        order = (MainEntityType) Entities.bill("pom_mftorder").extendName("pom_ext").text("billno").displayName("单据编号")
                .entry("treeentryentity", e -> e.displayName("分录").ref("material", "mpdm_je_material").displayName("物料").decimal("qty")
                        .displayName("数量").entry("sub", s -> s.decimal("subqty")))
                .displayName("分录").type();
    }

    @Test
    void e2FieldPathsAndCaptions() {
        // Each segment keys its own property in path order, so the entry, the reference and the
        // basedata field all appear.
        Map<String, IDataEntityProperty> props = BillFieldEntityHelper.findPropertys(order, "treeentryentity.material.code");
        assertEquals(List.of("treeentryentity", "material", "code"), List.copyOf(props.keySet()));
        assertEquals("分录.物料.编码", BillFieldEntityHelper.buildPropFullCaption(order, "treeentryentity.material.code"));
        // A header field gets the fixed header caption in front, whereas an entry field starts
        // with the entry's display name.
        assertEquals("单据头.单据编号", BillFieldEntityHelper.buildPropFullCaption(order, "billno"));
        IDataEntityProperty qty = order.findProperty("qty");
        assertEquals("treeentryentity.qty", BillFieldEntityHelper.getAbsolutePropertyName(qty));
        assertEquals("分录.数量", BillFieldEntityHelper.getAbsoluteDisplayPropertyName(qty));
        // A null property gives an empty name instead of an exception.
        assertEquals("", BillFieldEntityHelper.getAbsolutePropertyName(null));
        EntityType sub = order.getAllEntities().get("sub");
        // A field of a nested entry carries every enclosing entry in its path.
        // MpdmDyObjUtils.getFieldPath gives the same result from the field name and its entity.
        assertEquals("treeentryentity.sub.subqty", BillFieldEntityHelper.getAbsolutePropertyName(sub.findProperty("subqty")));
        assertEquals("treeentryentity.sub.subqty", MpdmDyObjUtils.getFieldPath("subqty", sub));
    }

    @Test
    void findPropertysSpecialPaths() {
        // the extend name in front is skipped
        Map<String, IDataEntityProperty> ext = BillFieldEntityHelper.findPropertys(order, "pom_ext.billno");
        assertEquals(List.of("billno"), List.copyOf(ext.keySet()));
        // own name / billhead give the pk
        assertSame(order.getPrimaryKey(), BillFieldEntityHelper.findPropertys(order, "billhead").get("billhead"));
        assertSame(order.getPrimaryKey(), BillFieldEntityHelper.findPropertys(order, "pom_mftorder").get("pom_mftorder"));
        // unknown first segment: whole path with null
        Map<String, IDataEntityProperty> unknown = BillFieldEntityHelper.findPropertys(order, "nofield.x");
        assertEquals(List.of("nofield.x"), List.copyOf(unknown.keySet()));
        assertNull(unknown.get("nofield.x"));
        assertEquals("nofield.x", BillFieldEntityHelper.buildPropFullCaption(order, "nofield.x"));
        // basedata pk and a second basedata level; no third level
        Map<String, IDataEntityProperty> deep = BillFieldEntityHelper.findPropertys(order, "material.unit.precision.x");
        assertEquals(List.of("material", "unit", "precision"), List.copyOf(deep.keySet()));
        // The segment id after a reference resolves to that basedata's primary key property.
        Map<String, IDataEntityProperty> pk = BillFieldEntityHelper.findPropertys(order, "material.id");
        assertEquals("id", pk.get("id").getName());
        // entry field given as plain name after the entry
        assertEquals(List.of("treeentryentity", "qty"),
                List.copyOf(BillFieldEntityHelper.findPropertys(order, "treeentryentity.qty").keySet()));
    }
}
