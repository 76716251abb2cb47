package kd.bd.mpdm.common.mftorder.utils;

import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.standin.Entities;

/** Additions to StockFixture's declarations for the B14-B22 tests. */
final class StockB2Fixture {
    private StockB2Fixture() {
    }

    /** Adds the head link rows (billhead_lk) to the declared type of the entity. */
    static void headLinks(String entity) {
        links(Entities.type(entity), "billhead_lk");
    }

    /** Adds the link rows of an entry (entry + "_lk") to the declared type of the entity. */
    static void entryLinks(String entity, String entry) {
        links(Entities.type(entity).getAllEntities().get(entry), entry + "_lk");
    }

    private static void links(EntityType owner, String key) {
        EntryType rows = new EntryType(key);
        rows.setParent(owner);
        for (String suffix : new String[] {"_stableid", "_sbillid", "_sid"}) {
            rows.addProperty(new LongProp(key + suffix));
        }
        owner.addProperty(new EntryProp(key, rows, false));
    }
}
