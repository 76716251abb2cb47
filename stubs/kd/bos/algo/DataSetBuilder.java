/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

public interface DataSetBuilder {
    void append(Object[] row);
    DataSet build();
}
