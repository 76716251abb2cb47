/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.entity.plugin.Plugin;

public class FormConfig {
    public List<Plugin> getPlugins() { throw new UnsupportedOperationException("stand-in"); }
    public String getEntityTypeId() { throw new UnsupportedOperationException("stand-in"); }
}
