/*
 * Checks that getFuncsXML writes one FunctionType element per requested id, in list order, with
 * its declared name, and that buildCalTreeNodes reports failure as a RuntimeException with a fixed
 * message.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.standin.Forms;
import kd.bos.standin.StandIn;

class ResourceFieldHelperTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    @Test
    void e17FunctionXmlAndCalTree() {
        Forms.declareFunctionType("SUM", "Sum");
        Forms.declareFunctionType("IF", "If");
        Forms.declareFunctionType("ROUND", "Round");
        // ROUND is declared but not requested, so it stays out of the XML.
        String xml = ResourceFieldHelper.getFuncsXML(List.of("SUM", "IF"));
        assertEquals("<FunctionTypes><FunctionType id=\"SUM\" name=\"Sum\"/><FunctionType id=\"IF\" name=\"If\"/></FunctionTypes>", xml);
        // A bare BillTreeBuildParameter makes the tree build fail.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> ResourceFieldHelper.buildCalTreeNodes(new BillTreeBuildParameter()));
        assertEquals("构建字段树失败。", e.getMessage());
    }
}
