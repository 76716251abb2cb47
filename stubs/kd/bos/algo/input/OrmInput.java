/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo.input;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.algo.Input;
import kd.bos.orm.query.QFilter;

public class OrmInput implements Input {
    public OrmInput(String algoKey, String entityName, String selectFields, QFilter[] filters) {}
}
