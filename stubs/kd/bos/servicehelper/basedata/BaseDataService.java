/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.basedata;

public class BaseDataService {
    public BaseDataService() {}

    /** The stand-in keeps no filter cache. */
    public void clearBaseDataFilterCache(String entityName, Long orgId) {
    }
}
