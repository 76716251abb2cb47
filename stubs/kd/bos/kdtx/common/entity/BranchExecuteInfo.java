/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.common.entity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class BranchExecuteInfo {
    public String getBranchSceneCode() { throw new UnsupportedOperationException("stand-in"); }
    public String getBranchError() { throw new UnsupportedOperationException("stand-in"); }
}
