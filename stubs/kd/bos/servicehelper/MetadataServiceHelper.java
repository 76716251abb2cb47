/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityName) { return EntityMetadataCache.getDataEntityType(entityName); }
}
