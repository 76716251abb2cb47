/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.metadata.form.control;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.metadata.form.ControlAp;

public class ButtonAp extends ControlAp<Object> {
}
