/*
 * Declares the entity and fields read when transaction types are queried.
 */
package kd.bd.mpdm.common.query;

/**
 * 生产事务类型查询
 */
public interface ITransactionTypeQuery {

    String getSelectProperties();

    String getKeyEntityID();
}
