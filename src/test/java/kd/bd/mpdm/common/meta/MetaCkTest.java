/*
 * Tests the metadata check that reports control keys repeated within a form, both called directly
 * and dispatched as background batches. It also tests the cache that tracks batch progress and
 * messages across tasks by a shared key. Forms are declared with their controls before each check.
 * The batch test additionally creates the form design table and the parameter object the
 * dispatcher reads, then waits for the worker threads before reading their messages.
 */
package kd.bd.mpdm.common.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.ParameterFormAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.Forms;
import kd.bos.standin.Model;
import kd.bos.standin.StandIn;
import kd.bos.standin.Threads;
import kd.bos.standin.View;

class MetaCkTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    private static <T extends ControlAp<?>> T ap(T ap, String key) {
        ap.setKey(key);
        return ap;
    }

    /**
     * The name set on the root becomes the form name in the result lines.
     */
    private static void form(String id, String number, String name, FormAp root, ControlAp<?>... items) {
        root.setName(new LocaleString(name));
        Forms.declareForm(id, number, root, items);
    }

    @Test
    void e22DuplicateKeysInBatches() throws InterruptedException {
        // qty appears twice and is reported once, while the button and the blank key are not
        // reported.
        form("f1", "pom_x", "X", new FormAp(), ap(new FieldAp(), "qty"), ap(new FieldAp(), "qty"),
                ap(new ButtonAp(), "btnok"), ap(new FieldAp(), ""));
        // A result line gives the form name, then the form number in full-width brackets, then the
        // key.
        assertEquals(List.of("X（pom_x）：qty"), new MetaCkDulHandle().handle(Map.of("f1", "pom_x")));

        DBRoute sys = DBRoute.of("sys");
        // The dispatcher picks forms by app id from this table. Only f1 is declared as a form in
        // this test, so it is the one that produces a result.
        DB.execute(sys, "create table T_META_FORMDESIGN (fid varchar(20), fnumber varchar(50), fbizappid varchar(20))", null);
        for (String[] r : new String[][]{{"f1", "pom_x", "101"}, {"f2", "pom_p", "101"}, {"f3", "pom_y", "101"},
                {"f4", "sfc_z", "102"}}) {
            DB.execute(sys, "insert into T_META_FORMDESIGN values (?,?,?)", r);
        }
        Entities.basedata("bos_devportal_bizapp");
        Entities.entity("mpdm_metack").mulref("app", "bos_devportal_bizapp").text("keys").text("keys_tag")
                .integer("threadCount").text("cktype").text("resultinfo");
        DynamicObject app = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
        app.set("id", 101L);
        SaveServiceHelper.save(new DynamicObject[]{app});
        DynamicObject params = BusinessDataServiceHelper.newDynamicObject("mpdm_metack");
        params.getDynamicObjectCollection("app").addNew().set("fbasedataid", app);
        params.set("keys", "");
        params.set("keys_tag", "POM");
        // Two threads give two batches, which show up as [1/2] and [2/2] in the messages.
        params.set("threadCount", 2);
        params.set("cktype", "A");
        View view = new View("mpdm_metack", new Model(params));

        String start = MetaCkHelper.dispatchBatchTask(view, params, "page1");
        String pageOpTime = new MulTaskCache().getPageOpTime("page1");
        // The start line ends with the thread count, the page operation time, start and 0%, and it
        // is also written into resultinfo.
        assertTrue(start.endsWith("-[2]-" + pageOpTime + "-start-0%\r\n"), start);
        assertEquals(start, params.getString("resultinfo"));
        // Waits up to 5000 for the batch threads before their messages are read.
        assertTrue(Threads.awaitIdle(5000));
        String msg = new MulTaskCache(pageOpTime).getAndRemoveBatchMsg();
        // Each finished batch adds a line with its share of the total: 50% after the first and
        // 100% after the second. The word sucess is matched as the code writes it.
        assertTrue(msg.matches("(?s)[^\r\n]+-2-\\[1/2]-sucess-result\\[.*]-50%\r\n[^\r\n]+-2-\\[2/2]-sucess-result\\[.*]-100%\r\n"), msg);
        assertTrue(msg.contains("\r\n1、metaCkFalse-X（pom_x）：qty\r\n]"), msg);
    }

    @Test
    void duplicateCheckSkipsButtonsColumnsBlankKeysAndParameterForms() {
        form("f1", "pom_x", "X", new FormAp(), ap(new ButtonAp(), "btnok"), ap(new ButtonAp(), "btnok"),
                ap(new FieldAp(), ""), ap(new FieldAp(), ""), ap(new ListColumnAp(), "col"), ap(new ListColumnAp(), "col"));
        // Repeated keys in a parameter form are ignored, and f9, which has no declared form, is
        // skipped without error.
        form("f2", "pom_p", "P", new ParameterFormAp(), ap(new FieldAp(), "a"), ap(new FieldAp(), "a"));
        form("f3", "pom_y", "Y", new FormAp(), ap(new FieldAp(), "a"), ap(new FieldAp(), "b"));
        Map<String, String> forms = new LinkedHashMap<>();
        forms.put("f1", "pom_x");
        forms.put("f2", "pom_p");
        forms.put("f3", "pom_y");
        forms.put("f9", "pom_none");
        // Repeated buttons, repeated list columns and blank keys do not count as duplicates.
        assertTrue(new MetaCkDulHandle().handle(forms).isEmpty());
    }

    @Test
    void e23BatchProgress() {
        MulTaskCache c = new MulTaskCache("p1");
        c.setTakCount(2);
        c.addBatch("a");
        c.addBatch("b");
        c.setBatchMsg("a", "done");
        // getPercent still reads 0 here, although the message for batch a carries 50%.
        assertEquals(0, c.getPercent());
        String msg = c.getAndRemoveBatchMsg();
        assertTrue(msg.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d-done-50%\r\n"), msg);
        // Finishing a removes it from the list. A new cache with the same key p1 sees that change,
        // so the state is shared by key.
        assertEquals(List.of("b"), new MulTaskCache("p1").getBatchListStr());
        // Reading the messages removes them, so a second read returns empty.
        assertEquals("", c.getAndRemoveBatchMsg());
        // A key with no tasks reports 100.
        assertEquals(100, new MulTaskCache("other").getPercent());
        c.getBatchListStr().add("x"); // a copy: the cache is unchanged
        assertEquals(List.of("b"), c.getBatchListStr());
        c.setPageOpTime("page");
        // The stored page operation time begins with the given page key.
        assertTrue(c.getPageOpTime("page").startsWith("page"));
        c.clearBatch();
        assertEquals(List.of(), c.getBatchListStr());
        // clearBatch also drops the task count.
        assertEquals(null, c.getTakCount());
    }
}
