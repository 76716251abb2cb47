/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.param;

public class AppParam {
    private final String appId;
    private final Long orgId;

    public AppParam(String appId, Long orgId, Long unitId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    public String getAppId() { return appId; }
    public Long getOrgId() { return orgId; }
}
