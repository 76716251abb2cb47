/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserServiceHelper {
    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The stored bos_user object of the current user, or a new one carrying just its id. */
    public static DynamicObject getCurrentUser(String selectFields) {
        long userId = getCurrentUserId();
        DynamicObject user = BusinessDataServiceHelper.loadSingle("bos_user", selectFields, new QFilter[]{new QFilter("id", "=", userId)});
        if (user == null) {
            user = BusinessDataServiceHelper.newDynamicObject("bos_user");
            user.set("id", userId);
        }
        return user;
    }
}
