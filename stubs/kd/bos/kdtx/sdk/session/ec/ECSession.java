/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.sdk.session.ec;

public class ECSession {
    private final String scenesCode;

    public ECSession(String scenesCode) {
        this.scenesCode = scenesCode;
    }

    public String getScenesCode() { return scenesCode; }
}
