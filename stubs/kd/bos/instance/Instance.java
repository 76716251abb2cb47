/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.instance;

import kd.bos.standin.Params;

public class Instance {
    /** Declared through kd.bos.standin.Params.appSplit; false by default. */
    public static boolean isAppSplit() {
        return Params.appSplit();
    }
}
