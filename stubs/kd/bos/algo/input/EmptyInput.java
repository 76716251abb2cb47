/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo.input;

import java.util.ArrayList;

import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.standin.RowSet;

public class EmptyInput implements Input {
    private final RowMeta meta;

    public EmptyInput(RowMeta meta) {
        this.meta = meta;
    }

    @Override
    public DataSet dataSet() {
        return new RowSet(meta, new ArrayList<>());
    }
}
