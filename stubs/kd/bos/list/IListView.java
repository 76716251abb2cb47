/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
}
