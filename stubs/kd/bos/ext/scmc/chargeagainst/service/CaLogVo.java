/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.scmc.chargeagainst.service;

import java.util.ArrayList;
import java.util.List;
import kd.bos.ext.scmc.chargeagainst.consts.BillOpEnum;

/** The charge-off log being built: status, failure cause and the operations run on generated bills. */
public class CaLogVo {
    private String castatus;
    private String caBillFailcause;
    private final List<String> generateBillEntries = new ArrayList<>();

    public void setCastatus(String status) { this.castatus = status; }
    public void setCaBillFailcause(String cause) { this.caBillFailcause = cause; }
    public void setGenerateBillEntry(String entityName, List<Object> successPkIds, BillOpEnum op) {
        generateBillEntries.add(entityName + " " + op.getOpKey() + " " + successPkIds);
    }

    public String getCastatus() { return castatus; }
    public String getCaBillFailcause() { return caBillFailcause; }
    public List<String> getGenerateBillEntries() { return generateBillEntries; }
}
