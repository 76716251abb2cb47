/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.scmc.chargeagainst.service.impl;

import java.util.Objects;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.scmc.chargeagainst.service.CaLogService;
import kd.bos.ext.scmc.chargeagainst.service.CaLogVo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Records the charge-off log and saves it as an "sbs_calog" object in the store. */
public class CaLogServiceImpl implements CaLogService {
    private final CaLogVo vo = new CaLogVo();
    private DynamicObject sourceBill;
    private DynamicObject caBill;

    public CaLogServiceImpl() {}

    public void setCaLogHead(DynamicObject sourceBill) { this.sourceBill = sourceBill; }
    public void buildCaLogCaBillEntryData(DynamicObject sourceBill, DynamicObject caBill) {
        this.sourceBill = sourceBill;
        this.caBill = caBill;
    }
    public CaLogVo getCaLogVo() { return vo; }

    public void saveCaLog() {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("sbs_calog");
        if (sourceBill != null) {
            log.set("casourcetype", sourceBill.getDataEntityType().getName());
            log.set("casourcebillno", sourceBill.getString("billno"));
            log.set("casourceid", sourceBill.getPkValue());
        }
        if (caBill != null) {
            log.set("cabillno", caBill.getString("billno"));
            log.set("cabillid", caBill.getPkValue());
        }
        log.set("castatus", Objects.toString(vo.getCastatus(), ""));
        log.set("cabillfailcause", Objects.toString(vo.getCaBillFailcause(), ""));
        log.set("generatebills", String.join("; ", vo.getGenerateBillEntries()));
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
