/*
 * Builds change-log records for stock change entries. getChangeFieldList pairs each stock entry
 * field's new and old values with its property, and addChangeLog turns that list into an unsaved
 * log object with one log entry. The log header copies identity, org, creator and reason from the
 * change bill. The entry renders each change as text through a property value handler, trimmed to
 * the log column's length, and callers must save the returned object themselves.
 */
package kd.bd.mpdm.common.stockchange.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.prop.factory.PropHandlerFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;

/**
 * 构造物流凭证日志
 * 
 *
 */
public class NewStockChangeLogUtils {

	/**
	 * Produces one ChangeObject per field name that StockChangeUtils lists for the entry entity,
	 * in that set's iteration order; with no old entry every old value is null. The value type is
	 * looked up in the new entry's properties, so a listed field missing there gets a null type.
	 */
	public static List<ChangeObject> getChangeFieldList(DynamicObject newBillEntry, DynamicObject oldBillEntry,
			String entryEntityName) {

		DataEntityPropertyCollection properties = newBillEntry.getDataEntityType().getProperties();
		Set<String> stockFields = StockChangeUtils.getAllStockEentryFields(entryEntityName);
		List<ChangeObject> changelist = new ArrayList<>(stockFields.size());
		for (String stockField : stockFields) {
			ChangeObject changeObject = new ChangeObject();
			changeObject.setColName(stockField);
			changeObject.setNewValue(newBillEntry.get(stockField));
			changeObject.setOldValue(oldBillEntry != null ? oldBillEntry.get(stockField) : null);
			changeObject.setValueType(properties.get(stockField));
			changelist.add(changeObject);
		}
		return changelist;
	}

	/**
	 * Form for lines with no previous entry to compare with; all old values are null.
	 */
	public static List<ChangeObject> getChangeFieldList(DynamicObject newBillEntry, String entryEntityName) {

		return getChangeFieldList(newBillEntry, null, entryEntityName);
	}

	/**
	 * 日志转dy 不保存 保存交给调用方
	 */
	public static DynamicObject addChangeLog(List<ChangeObject> changelist, DynamicObject stockChangeEntry,
			DynamicObject stockChangeBill) {

		// The log entity name is derived from the change bill's entity name through
		// StockChangeUtils.getEntityName, so the log form follows whichever change bill type is
		// passed in.
		MainEntityType dt = EntityMetadataCache
				.getDataEntityType(StockChangeUtils.getEntityName(3, 4, stockChangeBill.getDataEntityType().getName()));
		DynamicObject xmftstocklog = (DynamicObject) dt.createInstance();

		// The log bill number is a fresh string id generated for the log entity's table alias.
		xmftstocklog.set("billno", DB.genStringId(dt.getAlias()));
		// 保存源头单据
		xmftstocklog.set(StockChangeLogConsts.KEY_ENTRY_STOCKCHANGEID, stockChangeBill.getPkValue());
		xmftstocklog.set(StockChangeLogConsts.KEY_ENTRY_STOCKCHANGEENTRYID, stockChangeEntry.getPkValue());
		xmftstocklog.set(StockChangeLogConsts.KEY_CHANGENO, stockChangeBill.get("billno"));
		xmftstocklog.set(StockChangeLogConsts.KEY_ORG, stockChangeBill.get("org"));
		xmftstocklog.set(StockChangeLogConsts.KEY_CREATOR, stockChangeBill.get("creator"));
		xmftstocklog.set(StockChangeLogConsts.KEY_CREATETIME, stockChangeBill.get("createtime"));
		xmftstocklog.set(StockChangeLogConsts.KEY_REASON, stockChangeBill.get("reason"));
		xmftstocklog.set(StockChangeLogConsts.KEY_BILLSTATUS, StockChangeLogConsts.KEY_BILLSTATUS_A);
		xmftstocklog.set("entryidf", stockChangeEntry.get("entryidf"));
		xmftstocklog.set(StockChangeLogConsts.KEY_ENTRY_STOCKNO, stockChangeEntry.get("stockno"));
		xmftstocklog.set(StockChangeLogConsts.KEY_ENTRY_STOCKENTRYID, stockChangeEntry.get("stockentryid"));
		xmftstocklog.set(StockChangeLogConsts.KEY_ENTRY_STOCKID, stockChangeEntry.get("stockid"));
		xmftstocklog.set(StockChangeLogConsts.KEY_ENTRY_STOCKCHANGEENTRYSEQ, stockChangeEntry.getString("seq"));

		String entrychangetype = stockChangeEntry.getString(StockChangeLogConsts.KEY_ENTRY_ENTRYCHANGETYPE);

		DynamicObjectCollection entryentity = xmftstocklog
				.getDynamicObjectCollection(StockChangeLogConsts.KEY_ENTRY_ENTRYENTITY);
		// Only one log entry is added per call, so each stock change entry yields its own log
		// object.
		DynamicObject logEntry = entryentity.addNew();
		createStockChangeLogEntry(stockChangeEntry, changelist, entrychangetype, logEntry);
		return xmftstocklog;
	}

	/**
	 * Fills the single log entry: material and change type are copied, then each change whose
	 * column exists on the log entry is written. qtytype and useratio keep their raw new value;
	 * other text columns get a description, the new value alone for added lines (change type A) or
	 * an old-to-new difference otherwise.
	 */
	private static void createStockChangeLogEntry(DynamicObject stockChangeEntry, List<ChangeObject> changelist,
			String entrychangetype, DynamicObject logEntry) {

		DynamicObject materialUnitid = stockChangeEntry
				.getDynamicObject(StockChangeLogConsts.KEY_ENTRY_MATERIALUNITID);
		// Precision comes from the material unit, defaulting to 4 when the entry has no unit, and
		// reaches the value handlers through params.
		int precision = materialUnitid == null ? 4 : materialUnitid.getInt(StockChangeLogConsts.KEY_ENTRY_PRECISION);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(StockChangeLogConsts.KEY_ENTRY_PRECISION, precision);

		DynamicObject materialProdInfo = stockChangeEntry
				.getDynamicObject(StockChangeLogConsts.KEY_ENTRY_MATERIALID);
		logEntry.set(StockChangeLogConsts.KEY_ENTRY_MATERIALID, materialProdInfo);
		logEntry.set(StockChangeLogConsts.KEY_ENTRY_ENTRYCHANGETYPE, entrychangetype);

		DataEntityPropertyCollection changeEntryProperties = stockChangeEntry.getDataEntityType().getProperties();
		for (ChangeObject changeObject : changelist) {
			DataEntityPropertyCollection properties = logEntry.getDynamicObjectType().getProperties();
			String colName = changeObject.getColName();
			boolean containsKey = properties.containsKey(colName);
			// Changed fields that the log entry does not define are dropped without notice.
			if (!containsKey) {
				continue;
			}
			IDataEntityProperty changeStockDP = changeEntryProperties.get(colName);
			IDataEntityProperty logDP = properties.get(colName);
			Object newValue = changeObject.getNewValue();
			Object oldValue = changeObject.getOldValue();

			if (StringUtils.equals("qtytype", colName)) {
				logEntry.set(StockChangeLogConsts.KEY_ENTRY_QTYTYPE, newValue);
				continue;
			}

			if (StringUtils.equals(StockChangeLogConsts.KEY_ENTRY_USERATIO, colName)) {
				logEntry.set(StockChangeLogConsts.KEY_ENTRY_USERATIO, newValue);
				continue;
			}

			// Columns that are not text properties on the log entry stay unset unless handled
			// above.
			if (logDP instanceof TextProp) {
				TextProp textProp = (TextProp) logDP;
				int maxLenth = textProp.getMaxLenth();

				String desc;
				if (StringUtils.equals("A", entrychangetype)) {
					desc = PropHandlerFactory.getEntityValueHandler(changeStockDP, oldValue, newValue)
							.getStringValue(newValue, changeStockDP, params);
				} else {
					desc = PropHandlerFactory.getEntityValueHandler(changeStockDP, oldValue, newValue)
							.getStringDiffValue(oldValue, newValue, changeStockDP, params);
				}
				// The description is cut to the column's maximum length; with a limit of 50, a
				// 70-character text keeps its first 50 characters.
				if (StringUtils.isNotEmpty(desc) && desc.length() > maxLenth) {
					desc = desc.substring(0, maxLenth);
				}
				logEntry.set(colName, desc);
			}

		}
	}
}
