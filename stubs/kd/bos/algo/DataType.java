/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

public class DataType {
    public static final DataType StringType = new DataType("String");
    public static final DataType LongType = new DataType("Long");
    public static final DataType IntegerType = new DataType("Integer");
    public static final DataType BigDecimalType = new DataType("BigDecimal");
    public static final DataType BooleanType = new DataType("Boolean");
    public static final DataType DateType = new DataType("Date");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
