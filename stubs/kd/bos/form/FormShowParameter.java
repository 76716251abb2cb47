/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class FormShowParameter {
    public Map<String, Object> getCustomParams() { throw new UnsupportedOperationException("stand-in"); }
    public void setCustomParam(String key, Object value) { throw new UnsupportedOperationException("stand-in"); }
    public void setHasRight(boolean hasRight) { throw new UnsupportedOperationException("stand-in"); }
    public void initFormConfig() { throw new UnsupportedOperationException("stand-in"); }
    public FormConfig getFormConfig() { throw new UnsupportedOperationException("stand-in"); }
    public String getParentPageId() { throw new UnsupportedOperationException("stand-in"); }
}
