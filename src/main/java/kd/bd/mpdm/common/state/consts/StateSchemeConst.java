/*
 * String keys for the state scheme form and its fields, including dotted property paths that reach
 * through the strategy and entry references for use in queries.
 */
package kd.bd.mpdm.common.state.consts;

/**
 * 状态规则方案相关属性
 *
 */
public class StateSchemeConst extends StateConst {
	public static final String FORMID = "mpdm_statescheme";

	public static final String STATESTRATEGY = "statestrategy";
	/**
	 * Dotted keys walk nested references, so renaming a base field such as statestrategy or bill
	 * also means changing these paths.
	 */
	public static final String STATESTRATEGY_BILL_NUMBER = "statestrategy.bill.number";
	public static final String STATESTRATEGY_CONDITION = "statestrategy.condition_tag";

	public static final String BILL_NUMBER = "bill.number";
	public static final String BILL = "bill";
	public static final String CONDITIONDESC = "conditiondesc";
	public static final String CONDITION = "condition_tag";
	public static final String PRIORITY = "priority";
	public static final String OPEN = "open";

	public static final String ENTRYENTITY = "entryentity";
	public static final String STATERULE = "staterule";
	public static final String ENTRYENTITY_STATERULE_BILLSTATE_NUMBER = "entryentity.staterule.billstate.number";
	public static final String ENTRYENTITY_STATERULE_ID = "entryentity.staterule.id";

}
