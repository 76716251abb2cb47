/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) { throw new UnsupportedOperationException("stand-in"); }
}
