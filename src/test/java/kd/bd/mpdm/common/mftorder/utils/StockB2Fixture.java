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
        EntityType type = Entities.type(entity);
        EntryType rows = new EntryType("billhead_lk");
        rows.setParent(type);
        for (String suffix : new String[] {"_stableid", "_sbillid", "_sid"}) {
            rows.addProperty(new LongProp("billhead_lk" + suffix));
        }
        type.addProperty(new EntryProp("billhead_lk", rows, false));
    }
}
