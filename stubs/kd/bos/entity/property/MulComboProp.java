/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.property;

import java.util.*;
import kd.bos.entity.ValueMapItem;

public class MulComboProp extends ComboProp {
    public MulComboProp(String name, List<ValueMapItem> items) { super(name, items); }
}
