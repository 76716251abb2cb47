/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class UnitConvertHelper {
    /**
     * qty in fromUnitId converted into toUnitId through the declared conversion (same unit: qty),
     * rounded half up to the precision of the stored bd_measureunits object of toUnitId (10 places
     * when not stored). With no conversion the message tells so and the result is zero.
     */
    public static BigDecimal calculateNewQty(BigDecimal qty, Long toUnitId, Long fromUnitId, Long materialId, StringBuilder message) {
        if (qty == null || Objects.equals(toUnitId, fromUnitId)) {
            return qty;
        }
        DynamicObject conv = BaseDataServiceHelper.getMUConv(materialId, fromUnitId, toUnitId);
        if (conv == null || conv.getBigDecimal("denominator").signum() == 0) {
            message.append("no unit conversion from ").append(fromUnitId).append(" to ").append(toUnitId).append(';');
            return BigDecimal.ZERO;
        }
        DynamicObject unit = BusinessDataServiceHelper.loadSingle("bd_measureunits", "precision", new QFilter[]{new QFilter("id", "=", toUnitId)});
        int scale = unit == null ? 10 : unit.getInt("precision");
        return qty.multiply(conv.getBigDecimal("numerator")).divide(conv.getBigDecimal("denominator"), scale, RoundingMode.HALF_UP);
    }
}
