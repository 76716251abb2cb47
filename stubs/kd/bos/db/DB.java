/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.id.ID;
import kd.bos.standin.RowSet;
import kd.bos.standin.StandIn;

/** Raw SQL on an in-memory H2 database per route key. The host creates the tables through execute. */
public class DB {
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    static {
        StandIn.onReset(DB::dropAll);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        synchronized (DB.class) {
            try (PreparedStatement ps = prepare(route, sql, params)) {
                ps.execute();
                return true; // true when the statement ran (a failure throws)
            } catch (SQLException e) {
                throw failed(sql, e);
            }
        }
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        return execute(route, sql.sql(), sql.params());
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    /** All rows read at once; the columns are the JDBC column labels. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        synchronized (DB.class) {
            try (PreparedStatement ps = prepare(route, sql, params); ResultSet rs = ps.executeQuery()) {
                String[] columns = new String[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = rs.getMetaData().getColumnLabel(i + 1);
                }
                List<Object[]> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return new RowSet(columns, rows);
            } catch (SQLException e) {
                throw failed(sql, e);
            }
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.sql(), sql.params());
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramRows) {
        synchronized (DB.class) {
            try (PreparedStatement ps = prepare(route, sql, null)) {
                for (Object[] params : paramRows) {
                    bind(ps, params);
                    ps.addBatch();
                }
                return ps.executeBatch();
            } catch (SQLException e) {
                throw failed(sql, e);
            }
        }
    }

    public static String genStringId(String tableName) {
        return String.valueOf(ID.genLongId());
    }

    private static PreparedStatement prepare(DBRoute route, String sql, Object[] params) throws SQLException {
        Connection con = CONNECTIONS.get(route.getRouteKey());
        if (con == null) {
            con = DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1");
            CONNECTIONS.put(route.getRouteKey(), con);
        }
        PreparedStatement ps = con.prepareStatement(sql);
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object p = params[i];
            ps.setObject(i + 1, p instanceof Date && !(p instanceof java.sql.Date) ? new Timestamp(((Date) p).getTime()) : p);
        }
    }

    private static RuntimeException failed(String sql, SQLException e) {
        return new IllegalStateException("SQL failed: " + sql + ": " + e.getMessage(), e);
    }

    private static synchronized void dropAll() {
        for (Connection con : CONNECTIONS.values()) {
            try (Statement st = con.createStatement()) {
                st.execute("DROP ALL OBJECTS");
            } catch (SQLException e) {
                throw failed("DROP ALL OBJECTS", e);
            }
        }
    }
}
