/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.metadata.dao;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.standin.Forms;

/** Form metadata declared by the host (Forms.declareForm); the category is always Form. */
public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) { return Forms.idByNumber(number); }
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) { return Forms.metadata(id); }
}
