/*
 * Checks that the order and stock entity names follow the domain code: "E", in upper or lower
 * case, selects the prop_ entities, while null or another code such as "A" keeps the pom_ ones.
 */
package kd.bd.mpdm.common.mftorder.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GetEntityNameHelperTest {

    @Test
    void b25EntityNameByDomain() {
        assertEquals("prop_mftorder", GetEntityNameHelper.getOrderEntityName("E"));
        assertEquals("prop_mftstock", GetEntityNameHelper.getStockEntityName("e"));
        assertEquals("pom_mftorder", GetEntityNameHelper.getOrderEntityName(null));
        assertEquals("pom_mftstock", GetEntityNameHelper.getStockEntityName(null));
        assertEquals("pom_mftstock", GetEntityNameHelper.getStockEntityName("A"));
    }
}
