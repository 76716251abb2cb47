/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.designer.botp;

public class BillTreeBuildParameter {
}
