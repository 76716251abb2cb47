/*
 * Checks how OperateUtil turns a failed OperationResult into text. getErrMsg joins the platform
 * message, each error info's message in order and the interaction message, with no separator.
 * genErrorMsgMap builds the same text per primary key, where each key gets only its own infos
 * between the shared head and tail. createOperateOption is checked for the four flags it sets.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.standin.StandIn;

class OperateUtilTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    /**
     * Builds a failed result where each {pk, text} pair becomes one FatalError info for that pk,
     * and a non-null interaction adds an InteractionContext whose simple message ends the joined
     * text.
     */
    private static OperationResult failed(String message, String interaction, Object[]... infos) {
        OperationResult result = new OperationResult();
        result.setSuccess(false);
        result.setMessage(message);
        for (Object[] pkAndMessage : infos) {
            OperateErrorInfo info = new OperateErrorInfo("e", ErrorLevel.FatalError, pkAndMessage[0]);
            info.setMessage((String) pkAndMessage[1]);
            result.addErrorInfo(info);
        }
        if (interaction != null) {
            InteractionContext ctx = new InteractionContext();
            ctx.setSimpleMessage(interaction);
            result.setInteractionContext(ctx);
        }
        return result;
    }

    @Test
    void e14OptionsAndErrorText() {
        assertEquals(Map.of("ignorewarn", "true", "ignoreinteraction", "true", "strictvalidation", "true",
                "ishasright", "true"), OperateUtil.createOperateOption().getVariables());
        OperationResult result = failed("Save failed.", "Confirm.", new Object[]{1L, "Qty required."},
                new Object[]{1L, "Unit required."}, new Object[]{2L, "Bad date."});
        assertEquals("Save failed.Qty required.Unit required.Bad date.Confirm.", OperateUtil.getErrMsg(result));
        assertEquals(OperateUtil.getErrMsg(result), OperateUtil.getErrMsgX(result));
        Map<Object, StringBuilder> byPk = new HashMap<>();
        OperateUtil.genErrorMsgMap(result, byPk);
        assertEquals("Save failed.Qty required.Unit required.Confirm.", byPk.get(1L).toString());
        assertEquals("Save failed.Bad date.Confirm.", byPk.get(2L).toString());
        // Once the result counts as a success, getErrMsgX gives an empty string even though the
        // infos are still there.
        result.setSuccess(true);
        assertEquals("", OperateUtil.getErrMsgX(result));
    }

    @Test
    void errorTextEdgeCases() {
        OperationResult longOne = failed("x".repeat(5000), null);
        // A 5000-character message is cut to 2000.
        assertEquals(2000, OperateUtil.getErrMsg(longOne).length());
        // A null message and a null info text add nothing, so the text is empty rather than
        // containing null.
        assertEquals("", OperateUtil.getErrMsg(failed(null, null, new Object[]{1L, null})));
        // no platform message: only the info's own text; empty texts make no entry
        Map<Object, StringBuilder> byPk = new HashMap<>();
        OperateUtil.genErrorMsgMap(failed(null, null, new Object[]{1L, "A."}, new Object[]{2L, ""}), byPk);
        assertEquals(1, byPk.size());
        assertEquals("A.", byPk.get(1L).toString());
    }
}
