/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    default IDataModel getModel() { throw new UnsupportedOperationException("stand-in"); }
    default String getEntityId() { throw new UnsupportedOperationException("stand-in"); }
    default FormShowParameter getFormShowParameter() { throw new UnsupportedOperationException("stand-in"); }
    default IFormView getViewNoPlugin(String pageId) { throw new UnsupportedOperationException("stand-in"); }
    default Object getService(Class<?> type) { throw new UnsupportedOperationException("stand-in"); }
    default void showTipNotification(String message) { throw new UnsupportedOperationException("stand-in"); }
    default void setEnable(Boolean enabled, String... keys) { throw new UnsupportedOperationException("stand-in"); }
    default void setEnable(Boolean enabled, int row, String... keys) { throw new UnsupportedOperationException("stand-in"); }
    default void setVisible(Boolean visible, String... keys) { throw new UnsupportedOperationException("stand-in"); }
}
