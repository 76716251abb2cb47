/*
 * Checks that RegisterFuncUtil keeps Interpreter.publicFuncProviderList free of repeats and hands
 * out one Interpreter per thread. The list is static and shared, so each asserted size depends on
 * the calls before it.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.formula.platform.api.IFormulaFunctions;
import kd.bos.kscript.runtime.Interpreter;
import kd.bos.standin.StandIn;

class RegisterFuncUtilTest {
    static class FuncA implements IFormulaFunctions {
    }

    static class FuncB implements IFormulaFunctions {
    }

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    @Test
    void e16RegisterOnceAndInterpreterPerThread() throws InterruptedException {
        RegisterFuncUtil.registerFunc(new FuncA());
        // A second FuncA instance adds nothing, so registration skips a class already present, not
        // just the same object.
        RegisterFuncUtil.registerFunc(new FuncA());
        assertEquals(1, Interpreter.publicFuncProviderList.size());

        // The first getInterpreter call also registers MPDMCustFormulaFuntions, growing the list
        // to 2. A new thread gets its own Interpreter, but adds no further copy.
        Interpreter first = RegisterFuncUtil.getInterpreter();
        assertSame(first, RegisterFuncUtil.getInterpreter());
        assertEquals(2, Interpreter.publicFuncProviderList.size());
        assertTrue(Interpreter.publicFuncProviderList.get(1) instanceof MPDMCustFormulaFuntions);
        AtomicReference<Interpreter> other = new AtomicReference<>();
        Thread t = new Thread(() -> other.set(RegisterFuncUtil.getInterpreter()));
        t.start();
        t.join();
        assertNotSame(first, other.get());
        assertEquals(2, Interpreter.publicFuncProviderList.size());

        FuncA a = new FuncA();
        FuncB b = new FuncB();
        Interpreter.publicFuncProviderList.clear();
        Interpreter.publicFuncProviderList.addAll(java.util.Arrays.asList(a, b, new FuncA(), null));
        // Only the first provider of each class is kept, in order, and nulls are dropped: [a, b,
        // FuncA, null] becomes [a, b].
        RegisterFuncUtil.dupRemoveFunc();
        assertEquals(List.of(a, b), Interpreter.publicFuncProviderList);
    }
}
