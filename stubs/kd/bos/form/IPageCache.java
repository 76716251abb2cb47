/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form;

import java.util.Map;

public interface IPageCache {
    Map<String, String> getAll();
}
