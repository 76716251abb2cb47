/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class DataType {
    public static DataType StringType;
    public static DataType LongType;
    public static DataType IntegerType;
    public static DataType BigDecimalType;
    public static DataType BooleanType;
    public static DataType DateType;
}
