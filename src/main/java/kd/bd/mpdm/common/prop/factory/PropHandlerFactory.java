/*
 * Picks a shared value handler for a field change by inspecting the runtime types of the old and
 * new values and, in some cases, the property type. A static map built once at class load holds
 * one handler instance per key, so every caller reuses the same objects. getEntityValueHandler
 * walks a fixed chain of instanceof tests and returns the first match, so the order of the tests
 * decides the handler whenever the two values have different types. When nothing matches, the
 * handler stored under the null key is returned.
 */
package kd.bd.mpdm.common.prop.factory;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bd.mpdm.common.prop.value.BigDecimalHandler;
import kd.bd.mpdm.common.prop.value.BooleanHandler;
import kd.bd.mpdm.common.prop.value.ComboPropHandler;
import kd.bd.mpdm.common.prop.value.DateHandler;
import kd.bd.mpdm.common.prop.value.DynamicObjectHandler;
import kd.bd.mpdm.common.prop.value.FlexPropHandler;
import kd.bd.mpdm.common.prop.value.MulBasedataDynamicObjectCollectionHandler;
import kd.bd.mpdm.common.prop.value.MulComboPropHandler;
import kd.bd.mpdm.common.prop.value.NumberHandler;
import kd.bd.mpdm.common.prop.value.OrmLocalValueHandler;
import kd.bd.mpdm.common.prop.value.StringHandler;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MulComboProp;

/**
 * @className： PropHandlerFactory
 * @description: 值处理器工厂类
 */
public class PropHandlerFactory {
    /**
     * Keys mix value types such as Boolean and Date with property types such as ComboProp and
     * FlexProp; they only label handlers, because lookups are chosen by the instanceof chain below
     * rather than by a value's own class.
     */
    private static Map<Class, EntityValueHandler> handlerMap = new HashMap<>();

    static {
        // HashMap accepts a null key, which stores the default handler returned when no test below
        // matches, including when both values are null.
        handlerMap.put(null, new DafualtPropHandler());
        handlerMap.put(Boolean.class, new BooleanHandler());
        handlerMap.put(BigDecimal.class, new BigDecimalHandler());
        handlerMap.put(Number.class, new NumberHandler());
        handlerMap.put(Date.class, new DateHandler());
        handlerMap.put(MulComboProp.class, new MulComboPropHandler());
        handlerMap.put(ComboProp.class, new ComboPropHandler());
        handlerMap.put(String.class, new StringHandler());
        handlerMap.put(OrmLocaleValue.class, new OrmLocalValueHandler());
        handlerMap.put(MulBasedataDynamicObjectCollection.class, new MulBasedataDynamicObjectCollectionHandler());
        handlerMap.put(FlexProp.class, new FlexPropHandler());
        handlerMap.put(DynamicObject.class, new DynamicObjectHandler());
    }

    /**
     * A match on either value is enough, so a null old value with a Date new value still gets the
     * Date handler, and a Boolean paired with a String goes to the Boolean handler because that
     * test comes first.
     */
    public static EntityValueHandler getEntityValueHandler(IDataEntityProperty property, Object oldValue, Object newValue) {

        if (oldValue instanceof Boolean || newValue instanceof Boolean) {
            return handlerMap.get(Boolean.class);
        }
        if (oldValue instanceof Number || newValue instanceof Number) {
            // BigDecimal is checked inside the Number branch, so an Integer old value with a
            // BigDecimal new value uses the BigDecimal handler, while Integer with Long uses the
            // general Number handler.
            if (oldValue instanceof BigDecimal || newValue instanceof BigDecimal) {
                return handlerMap.get(BigDecimal.class);
            }
            return handlerMap.get(Number.class);
        }

        if (oldValue instanceof Date || newValue instanceof Date) {
            return handlerMap.get(Date.class);
        }

        if (oldValue instanceof String || newValue instanceof String) {
            // MulComboProp is tested before ComboProp, so a property that is an instance of both
            // gets the multi-select handler.
            if (property instanceof MulComboProp) {
                return handlerMap.get(MulComboProp.class);
            } else if (property instanceof ComboProp) {
                return handlerMap.get(ComboProp.class);
            } else {
                return handlerMap.get(String.class);
            }
        }

        if (oldValue instanceof OrmLocaleValue || newValue instanceof OrmLocaleValue) {
            return handlerMap.get(OrmLocaleValue.class);
        }
        if (oldValue instanceof MulBasedataDynamicObjectCollection
                || newValue instanceof MulBasedataDynamicObjectCollection) {
            return handlerMap.get(MulBasedataDynamicObjectCollection.class);

        }
        // The property matters only here and in the String branch; a DynamicObject on a FlexProp
        // gets the flex handler, while any other property gets the plain DynamicObject handler.
        if (oldValue instanceof DynamicObject || newValue instanceof DynamicObject) {
            if (property instanceof FlexProp) {
                return handlerMap.get(FlexProp.class);
            }
            return handlerMap.get(DynamicObject.class);
        }
        return handlerMap.get(null);
    }
}
