/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.botp;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.TableDefine;

public class ConvertMetaServiceHelper {
    public static TableDefine loadTableDefine(String entityName, String entryKey) {
        return EntityMetadataCache.loadTableDefine(entityName, entryKey);
    }
}
