/*
 * Defines names for the PMR offset log: its entity key and table name, entity field keys beside
 * the matching database column names, status codes for the forward and backward directions, and
 * the keys of a message payload. Each column name is its field key with an f prefix, so billid
 * maps to fbillid, and a new field needs both constants in that form.
 */
package kd.bd.mpdm.common.consts;

/**
 * PMR抵消日志相关常量
 */
public class PMROffSetLogConsts {

    /**
     * PMR调催、转单日志实体
     */
    public static final String LOG_ENTITY_NAME = "pmts_pmroffsetlog";
    /**
     * PMR调催、转单日志表
     */
    public static final String LOG_TABLE_NAME = "t_pmts_material_req_offset_log";

    /**
     * 字段常量
     * log实体
     */
    public static final String FIELD_BILL_ID = "billid";
    public static final String FIELD_ENTITY_NAME = "entityname";
    public static final String FIELD_OPERATION_KEY = "operationkey";
    public static final String FIELD_FORWARD_OPERATE_TIME = "forwardoperatetime";
    public static final String FIELD_FORWARD_STATUS = "forwardstatus";
    public static final String FIELD_BACKWARD_OPERATE_TIME = "backwardoperatetime";
    public static final String FIELD_BACKWARD_STATUS = "backwardstatus";
    // 扩展字段
    public static final String FIELD_EXE_INFO_TAG = "exeinfo_tag";
    public static final String FIELD_LOG_INFO = "loginfo";
    public static final String FIELD_LOG_INFO_TAG = "loginfo_tag";
    public static final String FIELD_TIMES = "times";
    // 字段映射
    public static final String COL_EXE_INFO_TAG = "fexeinfo_tag";
    /**
     * Columns for the extension fields, following the same f-prefix rule as the columns listed
     * further down.
     */
    public static final String COL_LOG_INFO = "floginfo";
    public static final String COL_LOG_INFO_TAG = "floginfo_tag";
    public static final String COL_TIMES = "ftimes";

    /**
     * A compile-time int, so callers that read it get the value 5 built in and must be recompiled
     * after a change.
     */
    public static final int MAX_RETRY_TIMES = 5;

    public static final String FIELD_LOCK_KEY = "lockkey";

    // 数据库字段
    public static final String COL_ID = "fid";
    public static final String COL_BILL_ID = "fbillid";
    public static final String COL_ENTITY_NAME = "fentityname";
    public static final String COL_OPERATION_KEY = "foperationkey";
    public static final String COL_FORWARD_OPERATE_TIME = "fforwardoperatetime";
    public static final String COL_FORWARD_STATUS = "fforwardstatus";
    public static final String COL_BACKWARD_OPERATE_TIME = "fbackwardoperatetime";
    public static final String COL_BACKWARD_STATUS = "fbackwardstatus";
    public static final String COL_LOCK_KEY = "flockkey";

    // 正向状态 A待扣减 B已扣减 C不扣减
    public static final String STATUS_PENDING = "A";
    /**
     * Forward and backward codes reuse the letters A and B, so a stored status can only be read
     * together with the column or direction it came from.
     */
    public static final String STATUS_DEDUCTED = "B";
    public static final String STATUS_NOT_DEDUCTED = "C";

    // 反向状态 A待回滚 B已回滚
    public static final String STATUS_PENDING_ROLLBACK = "A";
    public static final String STATUS_ROLLED_BACK = "B";

    // 正向或反向
    public static final String DIRECTION_FORWARD = "forward";
    public static final String DIRECTION_BACKWARD = "backward";

    /**
     *  MQ常量
     */
    public static final String MQ_FIELD_BILL_ID = "billId";
    /**
     * Message keys are camelCase, unlike the lowercase entity keys (billId here against billid
     * above), so the two sets cannot be swapped for each other.
     */
    public static final String MQ_FIELD_ENTITY_NAME = "entityName";
    public static final String MQ_FIELD_OPERATE_TIME = "operateTime";
    public static final String MQ_FIELD_OPERATION_KEY = "operationKey";
    public static final String MQ_FIELD_DIRECTION = "direction";

    private PMROffSetLogConsts() {
        super();
    }

}
