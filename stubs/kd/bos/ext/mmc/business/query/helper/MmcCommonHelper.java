/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.mmc.business.query.helper;

import kd.bos.standin.Params;

public class MmcCommonHelper {
    /** Declared through kd.bos.standin.Params.bomExpandTime; false by default. */
    public static boolean IsBomExpandTime() {
        return Params.bomExpandTime();
    }
}
