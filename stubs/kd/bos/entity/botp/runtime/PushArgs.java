/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp.runtime;

import java.util.List;
import kd.bos.entity.datamodel.ListSelectedRow;

public class PushArgs {
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private String ruleId;
    private List<ListSelectedRow> selectedRows;

    public PushArgs() {}
    public void setSourceEntityNumber(String entityName) { this.sourceEntityNumber = entityName; }
    public void setTargetEntityNumber(String entityName) { this.targetEntityNumber = entityName; }
    public void setRuleId(String ruleId) { this.ruleId = ruleId; }
    /** Rights are not checked by the stand-in. */
    public void setHasRight(boolean hasRight) {}
    /** The stand-in always builds the reports. */
    public void setBuildConvReport(boolean build) {}
    public void setSelectedRows(List<ListSelectedRow> rows) { this.selectedRows = rows; }

    public String getSourceEntityNumber() { return sourceEntityNumber; }
    public String getTargetEntityNumber() { return targetEntityNumber; }
    public String getRuleId() { return ruleId; }
    public List<ListSelectedRow> getSelectedRows() { return selectedRows; }
}
