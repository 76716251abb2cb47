/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.param;

public class AppParam {
    private final String appId;
    private final Long orgId;
    private final Long unitId;

    public AppParam(String appId, Long orgId, Long unitId) {
        this.appId = appId;
        this.orgId = orgId;
        this.unitId = unitId;
    }

    public String getAppId() { return appId; }
    public Long getOrgId() { return orgId; }
    public Long getUnitId() { return unitId; }
}
