/*
 * Runs raw SQL through DBUtils on the scm route. It creates a table, batch inserts three rows,
 * updates one, and reads back both with a parameter array and with a SqlBuilder.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.standin.StandIn;

class DBUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    @Test
    void e3RawSql() {
        DBRoute route = DBRoute.of("scm");
        DBUtils.execute(route, "create table t (id bigint primary key, a int)", null);
        // executeBatch returns one count per parameter array, so three rows give an array of
        // length three.
        int[] counts = DBUtils.executeBatch(route, "insert into t values (?, ?)",
                List.of(new Object[]{1L, 0}, new Object[]{2L, 0}, new Object[]{3L, 0}));
        assertEquals(3, counts.length);
        assertTrue(DBUtils.execute(route, "update t set a=? where id=?", new Object[]{5, 1}));
        DataSet ds = DBUtils.queryDataSet("k", route, "select a from t where id=?", new Object[]{1});
        Row row = ds.next();
        assertEquals(5, ((Number) row.get("a")).intValue());
        assertFalse(ds.hasNext());
        // After the update only rows 2 and 3 still have a=0, so the count is 2.
        SqlBuilder sb = new SqlBuilder().append("select count(*) n from t where a = ?", 0);
        assertEquals(2, ((Number) DBUtils.queryDataSet("k", route, sb).next().get("n")).intValue());
        // Two calls for the same table must give different ids.
        assertNotEquals(DBUtils.genStringId("t"), DBUtils.genStringId("t"));
    }
}
