/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String value;

    public LocaleString(String value) { this.value = value; }

    public String getLocaleValue() { return value; }

    public String toString() { return value; }
}
