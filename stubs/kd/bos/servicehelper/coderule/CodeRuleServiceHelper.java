/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.coderule;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    public static List<String> getNumbers(String entityName, List<DynamicObject> objects) { throw new UnsupportedOperationException("stand-in"); }
    public static CodeRuleInfo getCodeRule(String entityName, DynamicObject object, String orgId) { throw new UnsupportedOperationException("stand-in"); }
    public static String getNumber(CodeRuleInfo rule, DynamicObject object) { throw new UnsupportedOperationException("stand-in"); }
}
