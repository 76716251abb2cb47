/*
 * Checks the two-way lookups of MftOrderTechnicsCreateBillEnum: value by name, name by value, and
 * null for unknown keys in either direction.
 */
package kd.bd.mpdm.common.enums;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.StandIn;

class MftOrderTechnicsCreateBillEnumTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    @Test
    void a16DownstreamBillMessages() {
        // "bftVal" maps to this message, yet the reverse lookup of the same message returns
        // "bftUnVal", so two constants share it. The row variant holds a "%1$s" placeholder.
        assertEquals("工序计划存在下游单据。", MftOrderTechnicsCreateBillEnum.getValue("bftVal"));
        assertEquals("bftUnVal", MftOrderTechnicsCreateBillEnum.getName("工序计划存在下游单据。"));
        assertTrue(MftOrderTechnicsCreateBillEnum.BFTROWUNVAL.getValue().contains("%1$s"));
        assertEquals("bftRowUnVal", MftOrderTechnicsCreateBillEnum.BFTROWUNVAL.getName());
        assertNull(MftOrderTechnicsCreateBillEnum.getName("other"));
        assertNull(MftOrderTechnicsCreateBillEnum.getValue("other"));
    }
}
