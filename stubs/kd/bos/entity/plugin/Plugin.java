/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.plugin;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class Plugin {
    public Plugin() {}
    public void setDynamicPlugin(boolean dynamic) { throw new UnsupportedOperationException("stand-in"); }
    public void setClassName(String className) { throw new UnsupportedOperationException("stand-in"); }
}
