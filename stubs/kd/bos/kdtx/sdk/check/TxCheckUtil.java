/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.sdk.check;

import java.util.List;
import kd.bos.standin.Dtx;

public class TxCheckUtil {
    /** The given bill numbers that have an uncompleted branch of that business type. */
    public static List<String> loadUnfinishedTx(String businessType, List<String> billnos) {
        return Dtx.unfinishedBillnos(businessType, billnos);
    }
}
