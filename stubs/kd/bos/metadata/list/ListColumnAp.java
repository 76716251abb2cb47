/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.metadata.list;

import kd.bos.metadata.form.ControlAp;

public class ListColumnAp extends ControlAp<Object> {
}
