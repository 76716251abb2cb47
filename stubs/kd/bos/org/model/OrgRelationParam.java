/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.org.model;

public class OrgRelationParam {
    private long orgId;
    private String toViewType;
    private String directViewType;
    private boolean includeSelf;

    public OrgRelationParam() {}
    public void setOrgId(long orgId) { this.orgId = orgId; }
    public void setToViewType(String viewType) { this.toViewType = viewType; }
    public void setDirectViewType(String viewType) { this.directViewType = viewType; }
    public void setIncludeSelf(boolean includeSelf) { this.includeSelf = includeSelf; }

    public long getOrgId() { return orgId; }
    public String getToViewType() { return toViewType; }
    public String getDirectViewType() { return directViewType; }
    public boolean isIncludeSelf() { return includeSelf; }
}
