/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.common.entity;

public class BranchExecuteInfo {
    private final String branchSceneCode;
    private final String branchError;

    public BranchExecuteInfo(String branchSceneCode, String branchError) {
        this.branchSceneCode = branchSceneCode;
        this.branchError = branchError;
    }

    public String getBranchSceneCode() { return branchSceneCode; }
    public String getBranchError() { return branchError; }
}
