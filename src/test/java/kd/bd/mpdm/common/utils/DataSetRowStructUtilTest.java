/*
 * Checks that DataSetRowStructUtil derives a DataSet row layout from entity metadata and builds a
 * DataSet from maps keyed by field name. The layout helper renders a RowMeta as name:type pairs,
 * so field order and types are compared in a single string.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class DataSetRowStructUtilTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        // The entry mixes many field kinds so the expected layout shows which of them become
        // columns: flex auxpty and pkRef srcid do not appear in it.
        Entities.bill("mpdm_rowstruct").date("bizdate").entry("entryentity", e -> e.decimal("qty")
                .ref("material", "bd_material").text("note").flex("auxpty").pkRef("srcid").datetime("dt")
                .bool("ok").combo("kind", "A", "A").bigint("big"));
    }

    private static String layout(RowMeta meta) {
        List<String> cols = new ArrayList<>();
        for (Field f : meta.getFields()) {
            cols.add(f.getName() + ":" + f.getDataType().getName());
        }
        return String.join(",", cols);
    }

    @Test
    void e4RowMetaAndBuildDataSet() {
        RowMeta meta = DataSetRowStructUtil.getRowMeta("mpdm_rowstruct", "entryentity");
        // The entry layout starts with id and seq, a reference becomes a Long column and a
        // datetime becomes a Date column.
        assertEquals("id:Long,seq:Integer,qty:BigDecimal,material:Long,note:String,dt:Date,ok:Boolean,kind:String,big:Long",
                layout(meta));
        // With a field set, only names present on the header are kept, so x is dropped. The order
        // follows the entity rather than the set.
        assertEquals("id:Long,billno:String,bizdate:Date",
                layout(DataSetRowStructUtil.getRowMeta("mpdm_rowstruct", "mpdm_rowstruct", Set.of("bizdate", "billno", "id", "x"))));

        RowMeta three = new RowMeta(new Field[]{new Field("qty", DataType.BigDecimalType),
                new Field("material", DataType.LongType), new Field("note", DataType.StringType)});
        Map<String, Object> row = new HashMap<>();
        row.put("qty", BigDecimal.valueOf(5));
        row.put("note", "x");
        row.put("extra", 1);
        // Each map fills the columns by name: a missing key such as material gives null, and a key
        // with no column, such as extra, is ignored.
        DataSet ds = DataSetRowStructUtil.getBuildDataSet("k", three, List.of(row));
        assertArrayEquals(new Object[]{BigDecimal.valueOf(5), null, "x"}, RowUtil.toArray(ds.next()));
        assertFalse(ds.hasNext());
    }
}
