/*
 * Immutable carrier for one OLAP write: target model and dataset numbers, report type, business
 * model id, dimension codes, and the rows to store. Every field is set once in the constructor and
 * exposed through getters.
 */
package kd.bd.mpdm.common.utils;

import java.util.List;

/**
 * 数据上传olap的实体类
 */
public class OlapDataEntity {
    // 模型编号
    private final String modelNumber;
    // 数据集编号
    private final String datasetNumber;
    /**
     * 报表类型
     */
    private final int reportType;
    /**
     * 业务模型id
     */
    private final String bizModel;
    // 维度编码
    private final String[] dimensions;
    // 要写入的数据(包括维度数据和度量数据)
    private final List<Object[]> shrekSaveData;


    /**
     * @param modelNumber   模型编号
     * @param datasetNumber 数据集编号
     * @param bizModel      业务模型id
     * @param reportType    报表类型
     * @param dimensions    维度编码
     * @param shrekSaveData 数据
     */
    public OlapDataEntity(String modelNumber, String datasetNumber, String bizModel, int reportType, String[] dimensions,
                          List<Object[]> shrekSaveData) {
        // The parameter order puts bizModel before reportType, unlike the field order. The array
        // and list are stored by reference, so later changes by the caller show through the
        // getters.
        super();
        this.modelNumber = modelNumber;
        this.datasetNumber = datasetNumber;
        this.bizModel = bizModel;
        this.reportType = reportType;
        this.dimensions = dimensions;
        this.shrekSaveData = shrekSaveData;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getDatasetNumber() {
        return datasetNumber;
    }

    public String[] getDimensions() {
        return dimensions;
    }

    public List<Object[]> getShrekSaveData() {
        return shrekSaveData;
    }

    public int getReportType() {
        return reportType;
    }

    public String getBizModel() {
        return bizModel;
    }
}
