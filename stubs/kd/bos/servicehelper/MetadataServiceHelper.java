/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    /** The declared metadata; null for an entity without metadata (not declared by the host). */
    public static MainEntityType getDataEntityType(String entityName) {
        return kd.bos.standin.Entities.declared(entityName) ? EntityMetadataCache.getDataEntityType(entityName) : null;
    }
}
