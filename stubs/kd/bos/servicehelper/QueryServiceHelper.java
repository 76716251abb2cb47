/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) { throw new UnsupportedOperationException("stand-in"); }
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) { throw new UnsupportedOperationException("stand-in"); }
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy, int top) { throw new UnsupportedOperationException("stand-in"); }
    public static boolean exists(String entityName, QFilter[] filters) { throw new UnsupportedOperationException("stand-in"); }
}
