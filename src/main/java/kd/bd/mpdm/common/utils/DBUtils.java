package kd.bd.mpdm.common.utils;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

/**
 * 数据库操作公共类
 * 
 *
 */
public class DBUtils {

    /**
     * 执行DML语句
     *
     * @param sql DML语句
     * @param params 参数数组
     * @return boolean, 返回更新是否成功
     */
    public static boolean execute(DBRoute dbRoute, String sql, Object[] params) {
        // Every method forwards unchanged to kd.bos.db.DB with the given route. No transaction
        // handling or error handling is added here. Parameters bind in array order.
        return DB.execute(dbRoute, sql, params);
    }

    /**
     * sql语句执行
     * 
     * @param dbRoute
     * @param sql
     * @return boolean, 返回更新是否成功
     */
    public static boolean execute(DBRoute dbRoute, SqlBuilder sql) {
        return DB.execute(dbRoute, sql);
    }

    /**
     * 查询数据库
     * 
     * @param algoKey
     * @param dbRoute
     * @param sql
     * @return
     */
    public static DataSet queryDataSet(String algoKey, DBRoute dbRoute, String sql) {
        return DB.queryDataSet(algoKey, dbRoute, sql);
    }
    
    /**
     * 带参数查询数据库
     * 
     * @param algoKey
     * @param dbRoute
     * @param sql
     * @param params
     * @return
     */
    public static DataSet queryDataSet(String algoKey, DBRoute dbRoute, String sql, Object[] params) {
        return DB.queryDataSet(algoKey, dbRoute, sql, params);
    }
    
    /**
     * DB.querySet查询
     * 
     * @param algoKey
     * @param dbRoute
     * @param sb
     * @return
     */
    public static DataSet queryDataSet(String algoKey, DBRoute dbRoute, SqlBuilder sb) {
        return DB.queryDataSet(algoKey, dbRoute, sb);
    }

    /**
     * 更新多行数据的实现
     * 
     * @param dbRoute
     * @param sql
     * @param paramsList
     * @return
     */
    public static int[] executeBatch(DBRoute dbRoute, String sql, List<Object[]> paramsList) {
        // Runs the same statement once per params entry and returns one count per entry, in list
        // order.
        return DB.executeBatch(dbRoute, sql, paramsList);
    }
    
    /**
     * genStringId，生成字符型主键
     * 
     * @param tableName
     * @return
     */
    public static String genStringId(String tableName) {
        return DB.genStringId(tableName);
    }
}
