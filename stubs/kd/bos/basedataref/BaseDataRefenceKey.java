/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.basedataref;

public class BaseDataRefenceKey {
    private final String refEntityKey;

    public BaseDataRefenceKey(String refEntityKey) {
        this.refEntityKey = refEntityKey;
    }

    public String getRefEntityKey() { return refEntityKey; }
}
