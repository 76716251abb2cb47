/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.scmc.chargeagainst.service.impl;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.ext.scmc.chargeagainst.service.CaLogService;

public class CaLogServiceImpl implements CaLogService {
    public CaLogServiceImpl() {}
}
