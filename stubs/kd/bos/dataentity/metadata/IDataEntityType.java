/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();
    String getAlias();
    String getDBRouteKey();
    DataEntityPropertyCollection getProperties();
    IDataEntityType getParent();
    LocaleString getDisplayName();
}
