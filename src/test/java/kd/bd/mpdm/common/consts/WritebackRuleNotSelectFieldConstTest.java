/*
 * Checks the set of fields left out of the writeback-rule picker: its size, a few of its members,
 * and that clearing a returned set still leaves all 24 for the next call.
 */
package kd.bd.mpdm.common.consts;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.StandIn;

class WritebackRuleNotSelectFieldConstTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    @Test
    void a17FieldsLeftOutOfPicker() {
        Set<String> fields = WritebackRuleNotSelectFieldConst.getNotSelectFields();
        assertEquals(24, fields.size());
        assertTrue(fields.containsAll(Set.of("billhead", "creator.number", "entryentity.owner.name")));
        fields.clear();
        assertEquals(24, WritebackRuleNotSelectFieldConst.getNotSelectFields().size());
    }
}
