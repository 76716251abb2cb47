/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ButtonAp extends ControlAp<Object> {
}
