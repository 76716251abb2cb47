/*
 * Checks how MpdmDyObjUtils turns a value into an id: a Long comes back as it is, a DynamicObject
 * gives its id field, and any other type gives null. isEmptyId counts null and 0 as empty, and
 * isNotEmptyId answers the opposite.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.StandIn;

class MpdmDyObjUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    @Test
    void e13IdHelpers() {
        DynamicObject material = BusinessDataServiceHelper.newDynamicObject("bd_material");
        material.set("id", 9L);
        assertEquals(5L, MpdmDyObjUtils.getDyObjId(5L));
        assertEquals(9L, MpdmDyObjUtils.getDyObjId(material));
        assertNull(MpdmDyObjUtils.getDyObjId("5"));
        // The literal 5 boxes to Integer, not Long, so it is refused just like the String "5".
        assertNull(MpdmDyObjUtils.getDyObjId(5));
        assertTrue(MpdmDyObjUtils.isEmptyId(0L));
        assertTrue(MpdmDyObjUtils.isEmptyId(null));
        assertFalse(MpdmDyObjUtils.isEmptyId(3L));
        assertTrue(MpdmDyObjUtils.isNotEmptyId(3L));
    }
}
