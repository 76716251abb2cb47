/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.service;

import kd.bos.permission.api.PermissionService;
import kd.bos.standin.Perms;

public class ServiceFactory {
    /** Only PermissionService is offered (answering from kd.bos.standin.Perms). */
    public static <T> T getService(Class<T> type) {
        if (type != PermissionService.class) {
            throw new IllegalStateException("stand-in: no service " + type.getName());
        }
        // appId and field are ignored here, unlike the platform service.
        PermissionService service = (userId, appId, entityName, permItemId, field) -> Perms.result(userId, entityName, permItemId);
        return type.cast(service);
    }
}
