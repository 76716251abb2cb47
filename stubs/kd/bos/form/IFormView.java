/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

/** Played by kd.bos.standin.View. */
public interface IFormView {
    IDataModel getModel();
    String getEntityId();
    FormShowParameter getFormShowParameter();
    IFormView getViewNoPlugin(String pageId);
    Object getService(Class<?> type);
    void showTipNotification(String message);
    void setEnable(Boolean enabled, String... keys);
    void setEnable(Boolean enabled, int row, String... keys);
    void setVisible(Boolean visible, String... keys);
}
