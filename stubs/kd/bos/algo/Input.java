/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

public interface Input {
    /** The rows this input stands for (read by Algo.createDataSet). */
    DataSet dataSet();
}
