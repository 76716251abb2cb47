/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.scmc.chargeagainst.service;

import kd.bos.dataentity.entity.DynamicObject;

public interface CaLogService {
    void setCaLogHead(DynamicObject sourceBill);
    void buildCaLogCaBillEntryData(DynamicObject sourceBill, DynamicObject caBill);
    CaLogVo getCaLogVo();
    void saveCaLog();
}
