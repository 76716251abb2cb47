/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.db;

public class DBRoute {
    public static DBRoute base = new DBRoute("base");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
