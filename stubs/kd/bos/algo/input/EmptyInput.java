/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo.input;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;

public class EmptyInput implements Input {
    public EmptyInput(RowMeta meta) {}
}
