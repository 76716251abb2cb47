/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form.field.events;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {
    public int getRow() { throw new UnsupportedOperationException("stand-in"); }
    public void setCancel(boolean cancel) { throw new UnsupportedOperationException("stand-in"); }
    public FormShowParameter getFormShowParameter() { throw new UnsupportedOperationException("stand-in"); }
}
