/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class Field {
    public Field(String name, DataType type) {}
    public String getName() { throw new UnsupportedOperationException("stand-in"); }
}
