/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo.input;

import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Rows as QueryServiceHelper.queryDataSet gives them, read when the input is used. */
public class OrmInput implements Input {
    private final String algoKey;
    private final String entityName;
    private final String selectFields;
    private final QFilter[] filters;

    public OrmInput(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        this.algoKey = algoKey;
        this.entityName = entityName;
        this.selectFields = selectFields;
        this.filters = filters;
    }

    @Override
    public DataSet dataSet() {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, null);
    }
}
