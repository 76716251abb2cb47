/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.property;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class MulComboProp extends ComboProp {
}
