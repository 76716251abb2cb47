/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

public class LinkSetInfo {
    private final String trackerTable;

    public LinkSetInfo(String trackerTable) { this.trackerTable = trackerTable; }

    public String getTrackerTable() { return trackerTable; }
}
