/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.orm;

import kd.bos.id.ID;

public interface ORM {
    static ORM create() { return new ORM() { }; }
    default long genLongId(String entityName) { return ID.genLongId(); }
}
