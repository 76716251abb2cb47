/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * The text always comes back as given, and resourceId, project and args are ignored here; the
     * platform's ResManager instead looks the text up by resourceId and project for the current
     * language.
     */
    public static String loadKDString(String text, String resourceId, String project, Object... args) { return text; }
}
