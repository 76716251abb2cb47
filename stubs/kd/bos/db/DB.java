/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.db;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.algo.DataSet;

public class DB {
    public static boolean execute(DBRoute route, String sql, Object[] params) { throw new UnsupportedOperationException("stand-in"); }
    public static boolean execute(DBRoute route, SqlBuilder sql) { throw new UnsupportedOperationException("stand-in"); }
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) { throw new UnsupportedOperationException("stand-in"); }
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) { throw new UnsupportedOperationException("stand-in"); }
    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) { throw new UnsupportedOperationException("stand-in"); }
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramRows) { throw new UnsupportedOperationException("stand-in"); }
    public static String genStringId(String tableName) { throw new UnsupportedOperationException("stand-in"); }
}
