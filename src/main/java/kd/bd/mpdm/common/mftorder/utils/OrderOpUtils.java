/*
 * Builds, updates and deletes the component-list or material-list bills ("stock" bills) that
 * belong to manufacturing orders, and keeps their source links to the orders. In an order
 * operation, beforeExeData fills three caller-owned collections: stocks to save, stocks to update
 * and order entry ids whose stocks must be deleted. updateStock then stamps each collected stock
 * with its order's bill number, and handleStock deletes, pushes or saves, and updates, before
 * StockOpUtils.callOrderToStock runs. The same collections must therefore pass through these calls
 * in that order. genStockByEvent runs the same pipeline for orders loaded by bill number, and
 * sendEventGenStock sends those numbers in batches. Other helpers validate BOM types, check edit
 * locks, convert id lists and repair link rows with direct SQL.
 */
package kd.bd.mpdm.common.mftorder.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.business.ReplaceByQtyClient;
import kd.bd.mpdm.common.query.helper.MaterialMftQueryHelper;
import kd.bd.mpdm.common.query.mservice.helper.MsBomQueryHelper;
import kd.bd.mpdm.common.stockchange.utils.EntityNameUtils;
import kd.bd.mpdm.common.utils.MulBaseDataUtils;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.workflow.EventServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Stateless holder of static helpers; every member is static and the constructor is private.
 */
public class OrderOpUtils {
	
	/**
	 * Class-wide logger written by compareStock; genStockByEvent declares its own local logger
	 * that hides this one.
	 */
	private static Log log=LogFactory.getLog(OrderOpUtils.class);
	
	/**
	 * Private so the helper class cannot be instantiated.
	 */
	private OrderOpUtils() {
		super();
	}
	
	/**
	 * Expects at least one data entity, because the entity type and its database route are read
	 * from the first one. Orders whose stock generation reports an error get a FatalError entry in
	 * op, and their new stocks are dropped from savedataEntities. The remaining orders replace the
	 * operation's valid entity list.
	 */
	public static void beforeExeData(BeforeOperationArgs e, List<DynamicObject> savedataEntities,
			List<DynamicObject> updatedataEntities,Set<Long> deleteStockIds,Log logger,String stockname,OperationResult op) {
		DynamicObject[] objs = e.getDataEntities();
        IDataEntityType type = e.getDataEntities()[0].getDataEntityType();
        DBRoute rt = new DBRoute(type.getDBRouteKey());
        SequenceReader seqReader = new SequenceReader(rt);
        // Primary keys are assigned before stocks are built, so new orders already have the pk
        // values that the error map lookup and the stocks' orderid comparison below rely on.
        seqReader.autoSetPrimaryKey(objs, type);
        
		List<ExtendedDataEntity> dataEntities = e.getValidExtDataEntities();
		List<ExtendedDataEntity> passedDataEntitys=new ArrayList<>(dataEntities.size());
		List<DynamicObject> orderList=new ArrayList<DynamicObject>(dataEntities.size());
		for (ExtendedDataEntity dataEntity : e.getValidExtDataEntities()) {
			orderList.add(dataEntity.getDataEntity());
		}
		// The "save" mode returns the stocks to create, the stocks to update, the order entry ids
		// to delete, and a map from order pk to an error text.
		OrderBaseData baseData=CreateStockUtils.getStocks(orderList,"save",stockname);
		savedataEntities.addAll(baseData.getSaveStocks());
		updatedataEntities.addAll(baseData.getUpdateStocks());
		deleteStockIds.addAll(baseData.getDeleteOrderEntryIds());
		Map<Long, String> orderErrInfoMap=baseData.getOrderErrInfoMap();
		for (ExtendedDataEntity dataEntity : e.getValidExtDataEntities()) {
			DynamicObject obj = dataEntity.getDataEntity();
			String err = orderErrInfoMap.get((Long)obj.getPkValue());
			if(err!=null) {
				OperateErrorInfo errorInfo = new OperateErrorInfo("genOneStock", ErrorLevel.FatalError, obj.getPkValue());
				// Brackets are stripped from both ends of the error text and the bill number is
				// prefixed; for example, billno MO-01 with error "[no BOM]" gives "MO-01:no BOM".
				errorInfo.setMessage(obj.getString("billno") + ":" + StringUtils.strip(err, "[]"));
				errorInfo.setTitle(ResManager.loadKDString("生成组件清单", "OrderOpUtils_0",
						"bd-mpdm-common", new Object[0]));
				op.getAllErrorInfo().add(errorInfo);
				// A failed order's new stocks are collected first and removed afterwards, because
				// removing them while iterating savedataEntities would break the loop. The match
				// compares the stock's orderid string with the order pk's string form.
				List<DynamicObject> removeStocks=new ArrayList<>(16);
				for(DynamicObject stock:savedataEntities) {
					String orderId = stock.getString("orderid");
					if(orderId.equals(obj.getPkValue().toString())) {
						removeStocks.add(stock);
					}
				}
				if(!removeStocks.isEmpty()) {
					savedataEntities.removeAll(removeStocks);
				}
			}else {
				passedDataEntitys.add(dataEntity);
			}
		}
		// If every order failed, the whole operation is cancelled. Otherwise the live list
		// returned by getValidExtDataEntities is cleared and refilled, so later steps of the
		// operation only see the passed orders.
		if(passedDataEntitys.isEmpty()) {
			e.cancel=true;
			e.setCancelMessage(ResManager.loadKDString("校验失败","OrderOpUtils_1",
					"bd-mpdm-common", new Object[0]));
		}else {
			e.getValidExtDataEntities().clear();
			e.getValidExtDataEntities().addAll(passedDataEntitys);
		}
	}
	
	/**
	 * Runs at the end of the operation transaction and takes order bill numbers from the entities
	 * as they are at that point. Those numbers are copied into the orderno field of both collected
	 * stock lists before handleStock saves them.
	 */
	public static void updateStock(EndOperationTransactionArgs e, List<DynamicObject> savedataEntities,List<DynamicObject> updatedataEntities) {
		DynamicObject[] dataEntities = e.getDataEntities();
		if (!savedataEntities.isEmpty()) {
			setOrderNo(savedataEntities, dataEntities);
		}
		if (!updatedataEntities.isEmpty()) {
			setOrderNo(updatedataEntities, dataEntities);
		}
	}

	/**
	 * Maps each order's pk string to its billno, then sets orderno on every stock whose orderid
	 * string is a key. Stocks with no matching order keep their current orderno. For example,
	 * order 1001 with billno MO-01 gives orderno MO-01 to a stock whose orderid is "1001".
	 */
	private static void setOrderNo(List<DynamicObject> savedataEntities, DynamicObject[] dataEntities) {
		Map<String, Object> cacheMap = new HashMap<>(dataEntities.length);
		for (DynamicObject order : dataEntities) {
			cacheMap.put(order.getPkValue().toString(), order.get("billno"));
		}
		for (DynamicObject saveData : savedataEntities) {
			String orderid = saveData.getString("orderid");
			if (cacheMap.containsKey(orderid)) {
				saveData.set("orderno", cacheMap.get(orderid));
			}
		}
		cacheMap.clear();
		cacheMap = null;
	}

	/**
	 * The order of steps is fixed: stocks of deleted order entries are removed first, then new
	 * stocks are pushed or saved, then changed stocks are updated, and finally callOrderToStock
	 * receives the updated stocks and the ids of the new ones. A KDBizException from any step
	 * stops the steps after it.
	 */
	public static void handleStock(String stockname,List<DynamicObject> savedataEntities, List<DynamicObject> updatedataEntities,Set<Long> deleteStockIds,Log logger) {
		// Collects the ids of the stocks created in this call, whether they came from the push
		// path or the direct save.
		Set<Long> stockIdSet=new HashSet<>(16);
		
		if(!deleteStockIds.isEmpty()) {
			MPDMMftGenStocksUtils.deleteOrderStock(deleteStockIds,stockname);
		}
		
		if (!savedataEntities.isEmpty()) {
			List<DynamicObject> innerStocks = new ArrayList<>(16);
			List<DynamicObject> otherStocks = new ArrayList<>(16);
			// Only pom_mftstock and prop_mftstock are split by the transaction type's
			// isinnerprocess flag. Stocks with that flag are saved directly. Stocks without a
			// transaction type, or whose type is not inner-process, and every stock of other stock
			// entities, are created through the conversion push.
			if("pom_mftstock".equals(stockname) || "prop_mftstock".equals(stockname)) {
				for (DynamicObject saveStock : savedataEntities) {
					DynamicObject tran = saveStock.getDynamicObject("transactiontypeid");
					if (tran != null) {
						boolean isinnerprocess = tran.getBoolean("isinnerprocess");
						if (isinnerprocess) {
							innerStocks.add(saveStock);
						}else {
							otherStocks.add(saveStock);
						}
					}else {
						otherStocks.add(saveStock);
					}
				}
			}else {
				otherStocks.addAll(savedataEntities);
			}

			if (!otherStocks.isEmpty()) {// 下推组件清单单据
				toStockByBotp(otherStocks,stockname,logger,stockIdSet);
			}
			if (!innerStocks.isEmpty()) {// 保存组件清单单据
				// Directly saved stocks do not go through the conversion, so a head link row to
				// the order entry is added first. Passing false skips the SQL repair of tracker
				// tables.
				fixOrderStockBotpLink(stockname, innerStocks, false);
				// 保存单据
				OperateOption option = OperateOption.create();
				// The same three option variables (ishasright, ignorewarn, ignoreinteraction) are
				// also set on the push path's save in toStockByBotp.
				option.setVariableValue("ishasright", "true");
				option.setVariableValue("ignorewarn", "true");
				option.setVariableValue("ignoreinteraction","true");
				OperationResult saveOperate = SaveServiceHelper.saveOperate(stockname, 
						innerStocks.toArray(new DynamicObject[innerStocks.size()]), option);
				// For prop_mftstock the message names the material list instead of the component
				// list. The detail text comes from getErrDetail.
				if (!saveOperate.isSuccess()) {
					String errormsg=ResManager.loadKDString("操作失败，保存组件清单异常：%1$s", "OrderOpUtils_8",
							"bd-mpdm-common", new Object[0]);
					if("prop_mftstock".equals(stockname)) {
						errormsg=ResManager.loadKDString("操作失败，保存用料清单异常：%1$s", "OrderOpUtils_18",
								"bd-mpdm-common", new Object[0]);
					}
					throw new KDBizException(new ErrorCode("AutoGenerateStock3",
							String.format(errormsg, getErrDetail(saveOperate))));
				}
				StockOpUtils.addStockIdToSet(stockIdSet, saveOperate);
			}
		}

		if (!updatedataEntities.isEmpty()) {// 保存更新单据
			// The log line contains only the elapsed milliseconds of updateBill.
			long start=System.currentTimeMillis();
			updateBill(updatedataEntities);
			long elapsed=System.currentTimeMillis()-start;
			logger.info(elapsed + "");
		}
		// Called even when nothing was saved or updated, so it also receives empty inputs.
		StockOpUtils.callOrderToStock(stockname,updatedataEntities, stockIdSet);
	}
	
	/**
	 * Only stocks whose bill status is "A" are checked for edit locks. If any of them has a lock
	 * record, the method throws with their bill numbers, for example "[SC-01, SC-02]", and nothing
	 * is updated. Otherwise quantities go through ReplaceByQtyClient.replaceQtyByDiff and all
	 * given stocks are written with SaveServiceHelper.update, including those that are not in
	 * status "A".
	 */
	public static void updateBill(List<DynamicObject> updatedataEntities) {
		// 检查组件清单单据是否正在被编辑或操作
		Map<String, DynamicObject> stockMap=new HashMap<>(16);
		List<String> stockId = new ArrayList<String>(16);
		for (DynamicObject updatedataEntity : updatedataEntities) {
			if(updatedataEntity.containsProperty("billstatus")
					&& "A".equals(updatedataEntity.getString("billstatus"))) {
				stockId.add(updatedataEntity.getPkValue().toString());
				stockMap.put(updatedataEntity.getPkValue().toString(), updatedataEntity);
			}
		}
		List<String> stockLockIdList = getStockLock(stockId);
		if (!stockLockIdList.isEmpty()) {
			List<String> lockedBillNos=new ArrayList<>(stockLockIdList.size());
			for (String stockLockId : stockLockIdList) {
				// Every id returned by getStockLock came from stockMap's keys, so this lookup
				// finds a stock.
				DynamicObject stock = stockMap.get(stockLockId);
				lockedBillNos.add(stock.getString("billno"));
			}
			throw new KDBizException(new ErrorCode("AutoGenerateStock4",
					String.format(ResManager.loadKDString("下游单据：%1$s正在被编辑或操作。",
							"OrderOpUtils_10", "bd-mpdm-common", new Object[0]), lockedBillNos.toString())));
		}
		ReplaceByQtyClient.replaceQtyByDiff(updatedataEntities);
		// 保存更新后的组件清单单据
		SaveServiceHelper.update(updatedataEntities.toArray(new DynamicObject[updatedataEntities.size()]));
	}
	
	/**
	 * Creates stocks by pushing the source orders through the conversion rule for the target stock
	 * entity. It then overwrites each generated bill with the prepared stock for the same order
	 * entry and saves the result. stockMap is keyed by order entry id string; when two stocks
	 * share an entry id, the later one wins.
	 */
	private static void toStockByBotp(List<DynamicObject> saveEntities, String stockname,Log logger,Set<Long> stockIdSet) {
		Map<String,DynamicObject> stockMap=new HashMap<>(16);
		// The source entity name and the rule id are both derived from stockname by
		// EntityNameUtils, with different second arguments (0 and 6).
		String orderName= EntityNameUtils.getEntityName(1, 0, stockname);

		PushArgs pushArgs = new PushArgs();
		pushArgs.setTargetEntityNumber(stockname);
		pushArgs.setHasRight(true);
		String ruleid=EntityNameUtils.getEntityName(1, 6, stockname);
		pushArgs.setRuleId(ruleid);
		logger.info("下推组件清单单ruleid:"+ruleid);
		pushArgs.setBuildConvReport(true);
		pushArgs.setSourceEntityNumber(orderName);

		List<ListSelectedRow> needPushRows = new ArrayList<>(16);
		for (DynamicObject obj : saveEntities) {
			// Each stock becomes one selected row made of its order id and order entry id. Both
			// are parsed from strings, so a non-numeric value throws NumberFormatException here.
			ListSelectedRow srcBill1 = new ListSelectedRow(
					Long.parseLong(obj.getString("orderid")));
			//设置下推的分录实体
			srcBill1.setEntryEntityKey("treeentryentity");
			if (stockname.equals("om_componentlist")) {
				srcBill1.setEntryEntityKey("billentry"); 
			}
			srcBill1.setEntryPrimaryKeyValue(Long.parseLong(obj.getString("orderentryid")));
			needPushRows.add(srcBill1);
			stockMap.put(obj.getString("orderentryid"), obj);
		}
		pushArgs.setSelectedRows(needPushRows);
		ConvertOperationResult pushResult = ConvertServiceHelper.push(pushArgs);

		MainEntityType targetMainType = EntityMetadataCache.getDataEntityType(stockname);
		// A failed push is logged and raised with the conversion's error text; nothing has been
		// saved by then.
		if (!pushResult.isSuccess()) {
			logger.info("下推组件清单单失败:"+MPDMMftGenStocksUtils.getErrByRes(pushResult));
			throw new KDBizException(new ErrorCode("AutoGenerateStock", MPDMMftGenStocksUtils.getErrByRes(pushResult)));
		}
		List<DynamicObject> targetBillObjs = pushResult.loadTargetDataObjects(BusinessDataReader::loadRefence,
				targetMainType);
		// A successful push that yields no target bill is treated as a misconfigured conversion
		// rule and raises an error.
		if(targetBillObjs.isEmpty()) {
			String errormsg=ResManager.loadKDString("组件清单未生成，请检查工单生成组件清单的转换规则。", "OrderOpUtils_3",
					"bd-mpdm-common", new Object[0]);
			if("prop_mftstock".equals(stockname)) {
				errormsg=ResManager.loadKDString("用料清单未生成，请检查工单生成用料清单的转换规则。", "OrderOpUtils_13",
						"bd-mpdm-common", new Object[0]);
			}
			throw new KDBizException(new ErrorCode("AutoGenerateStock1",errormsg));
		}
		for (DynamicObject targetBillObj : targetBillObjs) {
			// Each generated bill must carry the order entry reference so it can be matched to its
			// prepared stock. If no prepared stock matches, compareStock returns and the generated
			// bill is saved as the rule built it.
			DynamicObject orderEntryDym = targetBillObj.getDynamicObject("orderentryid");
			if (orderEntryDym!=null) {
				compareStock(stockMap.get(orderEntryDym.getPkValue().toString()),targetBillObj,stockname);
				if("prop_mftstock".equals(stockname)) {
					DynamicObject programme = targetBillObj.getDynamicObject("programme");
					if(programme!=null) {
						logger.info("programme---"+programme.getPkValue());
					}
				}
			}else {
				String errormsg=ResManager.loadKDString("组件清单上的工单分录ID信息为空，请检查工单生成组件清单的转换规则。", "OrderOpUtils_4",
						"bd-mpdm-common", new Object[0]);
				if("prop_mftstock".equals(stockname)) {
					errormsg=ResManager.loadKDString("用料清单上的工单分录ID信息为空，请检查工单生成用料清单的转换规则。", "OrderOpUtils_14",
							"bd-mpdm-common", new Object[0]);
				}
				throw new KDBizException(new ErrorCode("AutoGenerateStock2",errormsg));
			}
		}
		
		OperateOption option = OperateOption.create();
		option.setVariableValue("ishasright", "true");
		option.setVariableValue("ignorewarn", "true");
		option.setVariableValue("ignoreinteraction", "true");
		// Unlike the direct save in handleStock, this save also passes ordersave = "1".
		option.setVariableValue("ordersave", "1");
		OperationResult saveOperate = SaveServiceHelper.saveOperate(stockname, 
				targetBillObjs.toArray(new DynamicObject[targetBillObjs.size()]), option);
		if (!saveOperate.isSuccess()) {
			String errormsg=ResManager.loadKDString("操作失败，保存组件清单异常：%1$s", "OrderOpUtils_8",
					"bd-mpdm-common", new Object[0]);
			if("prop_mftstock".equals(stockname)) {
				errormsg=ResManager.loadKDString("操作失败，保存用料清单异常：%1$s", "OrderOpUtils_18",
						"bd-mpdm-common", new Object[0]);
			}
			throw new KDBizException(new ErrorCode("AutoGenerateStock3",
					String.format(errormsg, getErrDetail(saveOperate))));
		}
		StockOpUtils.addStockIdToSet(stockIdSet, saveOperate);
	}
	
	/**
	 * Replaces the generated bill's stock entries with the prepared stock's entry rows. Each row
	 * with no source link gets one, pointing at the order entry table, the order and the order
	 * entry. Header fields are then copied from the prepared stock, so the prepared values win
	 * over what the conversion rule filled in. A null stock leaves the bill untouched.
	 */
	private static void compareStock(DynamicObject stock, DynamicObject targetBillObj,String stockname) {
		if(stock==null) {
			return ;
		}

		String orderName = EntityNameUtils.getEntityName(1, 0, stockname);
		// The order-side entry is billentry for om_componentlist and treeentryentity for every
		// other stock entity; its table id goes into the link rows.
		TableDefine srcTableDefine = EntityMetadataCache.loadTableDefine(orderName,
				stockname.equals("om_componentlist") ? "billentry" : "treeentryentity");

		// 清空分录，改用原组件清单的分录，并补齐缺失的源单关联关系
		DynamicObjectCollection collection = targetBillObj.getDynamicObjectCollection("stockentry"); 
		DynamicObjectCollection stockCol = stock.getDynamicObjectCollection("stockentry");
		// Cleared before the loop, which adds the prepared stock's own row objects, not copies, to
		// the generated bill.
		collection.clear();
		log.info("---_stableid--"+srcTableDefine.getTableId()+"--_sid分录id---"+stock.get("orderentryid")+"----_sbillid--"+stock.get("orderid"));
		for (int i = 0; i < stockCol.size(); i++) {
			DynamicObjectCollection linkRows = stockCol.get(i).getDynamicObjectCollection("stockentry_lk");
			// Rows that already carry link data keep it; only rows with an empty stockentry_lk
			// collection get a new link.
			if(linkRows.isEmpty()) {
				DynamicObject linkRow = new DynamicObject(linkRows.getDynamicObjectType());
				linkRow.set("stockentry_lk_stableid", srcTableDefine.getTableId());
				linkRow.set("stockentry_lk_sbillid", stock.get("orderid"));
				linkRow.set("stockentry_lk_sid", stock.get("orderentryid"));
				linkRows.add(linkRow);
			}
			collection.add(stockCol.get(i));
		}
		// 对比更新
		targetBillObj.set("orderid", stock.get("orderid"));
		targetBillObj.set("billno", stock.get("billno"));
		targetBillObj.set("productmasterid", stock.get("productmasterid"));
		targetBillObj.set("org", stock.get("org"));
		targetBillObj.set("transactiontypeid", stock.get("transactiontypeid"));
		targetBillObj.set("orderno", stock.get("orderno"));
		targetBillObj.set("productid", stock.get("productid"));
		targetBillObj.set("unitid", stock.get("unitid"));
		targetBillObj.set("mftdeptorgid", stock.get("mftdeptorgid"));
		targetBillObj.set("bomid", stock.get("bomid"));
		if (stockname.equals("om_componentlist")) {
			// For om_componentlist the bomid just copied is replaced with the BOM object returned
			// by MsBomQueryHelper.getDataCacheByID for that same value.
			targetBillObj.set("bomid", MsBomQueryHelper.getDataCacheByID(stock.get("bomid")));
		}
		if (stockname.equals("prop_mftstock")) {
			log.info("compareStock----programme----"+stock.get("programme"));
			// Only material lists (prop_mftstock) carry programme and productline, so these fields
			// are copied only for that entity.
			targetBillObj.set("programme", stock.get("programme"));
			targetBillObj.set("productline", stock.get("productline"));
		}
		targetBillObj.set("replaceno", stock.get("replaceno"));
		targetBillObj.set("auxproperty", stock.get("auxproperty"));
		targetBillObj.set("qty", stock.get("qty"));
		targetBillObj.set("baseqty", stock.get("baseqty"));
		targetBillObj.set("baseunitid", stock.get("baseunitid"));
		targetBillObj.set("billauxqty", stock.get("billauxqty"));
		targetBillObj.set("sourcebillid",stock.get("sourcebillid"));
	}
	
	/**
	 * Concatenates the result's top message and every error or validation message with no
	 * separator. For example, "Save failed" followed by "Qty required" becomes "Save failedQty
	 * required"; a result with no messages gives "".
	 */
	public static String getErrDetail(OperationResult optResult) {
		StringBuilder errDetail = new StringBuilder();
		if (optResult.getMessage() != null) {
			errDetail.append(optResult.getMessage());
		}
		for (IOperateInfo errInfo : optResult.getAllErrorOrValidateInfo()) {
			errDetail.append(errInfo.getMessage());
		}
		return errDetail.toString();
	}
	
	/**
	 * 根据组件清单id获取被锁定的单据id
	 *
	 */
	public static List<String> getStockLock(List<String> stockId) {
		List<String> stockLockId = new ArrayList<String>(16);
		// Reads bos_datalock records whose objectid is one of the given stock ids. The result has
		// one entry per lock record, so an id with several lock records appears more than once.
		DynamicObject[] loads = BusinessDataServiceHelper.load("bos_datalock", "objectid,entitykey.id",
				new QFilter[] { new QFilter("objectid", "in", stockId) });
		for (DynamicObject load : loads) {
			stockLockId.add(load.getString("objectid"));
		}
		return stockLockId;
	}
	
	/**
	 * 根据工单ID获取工单数据
	 * @param ids
	 * @return
	 */
	public static Map<Long,DynamicObject> getMftOrderDataMap(Set<Long> ids,String entityid){
		Map<Long,DynamicObject> orderMap=new HashMap<Long,DynamicObject>(20);
		// An empty id set returns an empty map without querying.
		if(!ids.isEmpty()) {
			DynamicObjectType entityType = EntityMetadataCache.getDataEntityType(entityid);
			String selectFields = getOrderSelectFields();
			// Loads only the fields listed by getOrderSelectFields, so callers may read just those
			// fields from the returned orders.
			DynamicObject[] orders = BusinessDataServiceHelper.load(entityType.getName(), selectFields, 
					new QFilter[] { new QFilter("id", "in", ids) });
			for(DynamicObject dym:orders) {
				Long pkValue =(Long) dym.getPkValue();
				// If an order appears more than once in the load result, the first object is kept.
				if(!orderMap.containsKey(pkValue)) {
					orderMap.put(pkValue, dym);
				}
			}
		}
		return orderMap;
	}
	
	/**
	 * 校验分录BOM类型是否符合生产事务类型，以及配置产品的BOM物料是否和主物料有关联
	 * @param extendedDataEntity
	 *            源单（生产订单）
	 * @param bomMap
	 */
	public static String validateBOMType(ExtendedDataEntity extendedDataEntity, Map<Object, DynamicObject> bomMap) {
		// Returns the first mismatch message found, or null when all entries pass. Orders without
		// a transaction type, or whose transaction type lists no BOM types, are not checked.
		// bomMap must contain every entry BOM keyed by its pk, because the loaded BOM is read from
		// it without a null check.
		DynamicObject dataEntity = extendedDataEntity.getDataEntity();
		DynamicObject transactiontype = dataEntity.getDynamicObject("transactiontype");
		if (transactiontype == null) {
			return null;
		}
		DynamicObjectCollection transbomtypes = transactiontype.getDynamicObjectCollection("bomtypes");
		if (CollectionUtils.isEmpty(transbomtypes)) {
			return null;
		}

		List<Long> transBomTypePkValues = MulBaseDataUtils.getPkValuesByMulData(transbomtypes);

		DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("treeentryentity");
		for (DynamicObject dynamicObject : dynamicObjectCollection) {
			DynamicObject bom = dynamicObject.getDynamicObject("bomid");
			if(bom==null) {
				continue;
			}
			DynamicObject loadBOM = bomMap.get(bom.getPkValue());
			DynamicObject loadBOMType = loadBOM.getDynamicObject("type");
			if(loadBOMType==null) {
				continue;
			}
			// An entry whose BOM type is not among the transaction type's BOM types ends
			// validation with a message that names the transaction type and the BOM number.
			if (!transBomTypePkValues.contains(loadBOMType.getPkValue())) {
				return String.format(
						ResManager.loadKDString("生产事务类型（%1$s）中的BOM类型与分录BOM（%2$s）的类型不一致，请修改。",
								"OrderOpUtils_6", "bd-mpdm-common", new Object[0]),
						transactiontype.getString("name"), bom.getString("number"));
			}
			String producttype = dynamicObject.getString("producttype");
			// For configured products (producttype "C"), the master material of the entry's
			// material must be the same as the master material of the BOM's material. Any missing
			// link on the entry side or the BOM material skips the entry.
			if(StringUtils.equals("C", producttype)) {//配置产品需要检查主物料BOM和物料是否有关联
				DynamicObject mftmaterial = dynamicObject.getDynamicObject("material");
				if(mftmaterial==null) {
					continue;
				}
				DynamicObject bdmaterial = mftmaterial.getDynamicObject("masterid");
				if(bdmaterial==null) {
					continue;
				}
				String materialName = bdmaterial.getString("number");
				String bomName = bom.getString("number");
				DynamicObject mftMaterialBom = loadBOM.getDynamicObject("material");
				if(mftMaterialBom==null) {
					continue;
				}
				DynamicObject bdmaterialbom= mftMaterialBom.getDynamicObject("masterid");
				if(bdmaterialbom==null) {
					// When the BOM's material has no masterid loaded, the material record is
					// fetched from MaterialMftQueryHelper's cache by the BOM material's pk.
					DynamicObject mftInfo=MaterialMftQueryHelper.getDataCacheByID(mftMaterialBom.getPkValue());
					bdmaterialbom=mftInfo.getDynamicObject("masterid");
				}
				if (!bdmaterialbom.getPkValue().equals(bdmaterial.getPkValue())) {
					return String.format(ResManager.loadKDString("主物料BOM“%1$s”与物料“%2$s”无关联关系。",
							"OrderOpUtils_11", "bd-mpdm-common", new Object[0]), bomName, materialName);
				}
			}
		}
		return null;
	}
	
	public static List<Long> queryStockIdByOrderEntrys(List<Object> orderEntryIDList, String keyEntity) {
		List<Long> stockIDList = new ArrayList<>(16);
		// 按工单分录id查询
		QFilter qfilter = new QFilter("orderentryid", "in", orderEntryIDList);
		// Collects the ids of keyEntity records whose orderentryid is in the list. The
		// try-with-resources closes the DataSet even if reading fails.
		try (DataSet ds = QueryServiceHelper.queryDataSet("mmc-OrderOpUtils-queryStockIdByOrderEntrys", keyEntity, "id",
				new QFilter[] { qfilter }, "")) {
			while (ds.hasNext()) {
				Row dsRow = ds.next();
				stockIDList.add(dsRow.getLong("id"));
			}
		}
		return stockIDList;

	}
	
	public static List<Long> queryManuTechIdByOrderEntrys(List<Object> orderEntryIDList, String keyEntity) {
		List<Long> technicsIDList = new ArrayList<>(16);
		// 按工单分录id查询
		QFilter qfilter = new QFilter("mftentryseq", "in", orderEntryIDList);
		// Same pattern as queryStockIdByOrderEntrys, but it matches the order entry ids against
		// the mftentryseq field.
		try (DataSet ds = QueryServiceHelper.queryDataSet("mmc-OrderOpUtils-queryManuTechIdByOrderEntrys", keyEntity, "id",
				new QFilter[] { qfilter }, "")) {
			while (ds.hasNext()) {
				Row dsRow = ds.next();
				technicsIDList.add(dsRow.getLong("id"));
			}
		}
		return technicsIDList;
	}
	
	/**
	 * Separator shared by listToString and stringToList, so the two round-trip.
	 */
	private static final String CHAR_S = ";";
	/**
	 * Joins the ids with ";" and no trailing separator; for example, [1, 2, 3] gives "1;2;3" and
	 * an empty list gives "".
	 */
	public static String listToString(List<Long> lists) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lists.size(); i++) {
			sb.append(lists.get(i));
			if (i != lists.size() - 1) {
				sb.append(CHAR_S);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Inverse of listToString. A null or empty string gives an immutable empty list, and "1;2"
	 * gives [1, 2]. A blank part such as in "1;;2", or any non-numeric part, makes Long.parseLong
	 * throw NumberFormatException.
	 */
	public static List<Long> stringToList(String ids) {
		if(kd.bos.util.StringUtils.isEmpty(ids)) {
			return Collections.emptyList();
		}
		String[] idArray = ids.split(CHAR_S);
		List<Long> lists = new ArrayList<>(idArray.length);
		for (String idString : idArray) {
			lists.add(Long.parseLong(idString));
		}
		return lists;
	}
	
	/**
	 * 是否事件异步生成组件清单
	 * @param stockname
	 * @param billCount
	 * @return
	 */
	public static boolean isGenStockByEvent(String stockname, int billCount) {
		// Asynchronous generation applies only to pom_mftstock, and only when isEvtGenStock
		// accepts the bill count.
		boolean flag=false;
		if("pom_mftstock".equals(stockname)) {//生产组件清单支持异步生成
			if(isEvtGenStock(billCount)) {
				flag=true;
			}
		}
		return flag;
	}
	
	/**
	 * 是否事件异步生成组件清单
	 * @return
	 */
	private static boolean isEvtGenStock(int billCount) {
		boolean flag=false;
		// A limit of zero or less turns the event path off. Otherwise the count must exceed the
		// limit: with evtgenstockmax 100, 150 bills give true and 100 bills give false.
		int evtgenstockmax = (int)SystemParamServiceHelper.getBillParameter("pom_mftorder","evtgenstockmax");
		if(evtgenstockmax>0) {
			if(billCount>evtgenstockmax) {
				flag=true;
			}
		}
			
		return flag;
	}
	
	/**
	 * 事件异步生成组件清单批次数
	 * @return
	 */
	private static int getEvtGenStockBatch() {
		// Batch size for sendEventGenStock, read from the pom_mftorder bill parameters.
		return (int)SystemParamServiceHelper.getBillParameter("pom_mftorder","evtgenstockbatch");
	}
	
	/**
	 * 事件异步生成组件清单
	 */
	public static void sendEventGenStock(Set<String> orderNos) {
		// Sends the bill numbers in groups of evtGenStockBatch. Each group is serialized as JSON
		// with billNos and appId "pom" and triggers the pom_mftorder.genStockEvent subscription.
		// With a batch size of 2, five numbers give three events of 2, 2 and 1. With a batch size
		// of zero or less, ++count never equals it, so all numbers go in one event after the loop.
		int evtGenStockBatch = getEvtGenStockBatch();
		int count=0;
		Set<String> billNos=new HashSet<>(16);
		Map<String,Object> calparam=new HashMap<>(16);
		for(String order:orderNos) {
			billNos.add(order);
			if(++count==evtGenStockBatch) {
				calparam.put("billNos", billNos);
				calparam.put("appId", "pom");
				// The set is serialized before it is cleared for the next batch, so each event
				// carries its own numbers even though the same set and map objects are reused.
				String jsonString = JSON.toJSONString(calparam);
				EventServiceHelper.triggerEventSubscribe("pom_mftorder.genStockEvent", jsonString);
				count=0;
				billNos.clear();
			}
		}
		if(!billNos.isEmpty()) {
			calparam.put("billNos", billNos);
			calparam.put("appId", "pom");
			String jsonString = JSON.toJSONString(calparam);
			EventServiceHelper.triggerEventSubscribe("pom_mftorder.genStockEvent", jsonString);
		}
		
	}
	
	/**
	 * 事件异步生成组件清单
	 */
	public static void genStockByEvent(Set<String> billNos,String stockname) {
		// Runs the pipeline of beforeExeData, updateStock and handleStock for orders loaded by
		// bill number, with two differences: the inner-process split applies only to pom_mftstock,
		// and the direct-save error always uses the component-list message. Order numbers are
		// stamped before any save here, because there is no transaction-end step.
		Log log = LogFactory.getLog("kd.mmc.pom.mftoder.genStockByEvnet");
		
		QFilter filter = new QFilter("billno", "in", billNos);
		DynamicObject[] orders = BusinessDataServiceHelper.load("pom_mftorder",
				getOrderSelectFields(), filter.toArray());
		List<DynamicObject> orderList=new ArrayList<>(16);
		if (orders != null && orders.length > 0) {
			for (DynamicObject bill : orders) {
				orderList.add(bill);
			}
		}
		
		List<DynamicObject> savedataEntities = new ArrayList<>();
		List<DynamicObject> updatedataEntities = new ArrayList<>();
		Set<Long> deleteStockIds=new HashSet<Long>();
		// Orders come from the loaded bills; unlike beforeExeData, the order error map from
		// getStocks is not read here.
		OrderBaseData baseData = CreateStockUtils.getStocks(orderList, "save", stockname);
		savedataEntities.addAll(baseData.getSaveStocks());
		updatedataEntities.addAll(baseData.getUpdateStocks());
		deleteStockIds.addAll(baseData.getDeleteOrderEntryIds());

		Set<Long> stockIdSet=new HashSet<>(16);
		if (!savedataEntities.isEmpty()) {
			setOrderNo(savedataEntities, orders);
		}
		if (!updatedataEntities.isEmpty()) {
			setOrderNo(updatedataEntities, orders);
		}
		if(!deleteStockIds.isEmpty()) {
			MPDMMftGenStocksUtils.deleteOrderStock(deleteStockIds,stockname);
		}
		
		if (!savedataEntities.isEmpty()) {
			List<DynamicObject> innerStocks = new ArrayList<>(16);
			List<DynamicObject> otherStocks = new ArrayList<>(16);
			if("pom_mftstock".equals(stockname)) {
				for (DynamicObject saveStock : savedataEntities) {
					DynamicObject tran = saveStock.getDynamicObject("transactiontypeid");
					if (tran != null) {
						boolean isinnerprocess = tran.getBoolean("isinnerprocess");
						if (isinnerprocess) {
							innerStocks.add(saveStock);
						}else {
							otherStocks.add(saveStock);
						}
					}else {
						otherStocks.add(saveStock);
					}
				}
			}else {
				otherStocks.addAll(savedataEntities);
			}

			if (!otherStocks.isEmpty()) {// 下推组件清单单据
				toStockByBotp(otherStocks,stockname,log,stockIdSet);
			}
			if (!innerStocks.isEmpty()) {// 保存组件清单单据
				fixOrderStockBotpLink(stockname, innerStocks, false);
				// 保存单据
				OperateOption option = OperateOption.create();
				option.setVariableValue("ishasright", "true");
				option.setVariableValue("ignorewarn", "true");
				option.setVariableValue("ignoreinteraction","true");
				OperationResult saveOperate = SaveServiceHelper.saveOperate(stockname, 
						innerStocks.toArray(new DynamicObject[innerStocks.size()]), option);
				if (!saveOperate.isSuccess()) {
					throw new KDBizException(new ErrorCode("AutoGenerateStock3",
							String.format(ResManager.loadKDString("操作失败，保存组件清单异常：%1$s", "OrderOpUtils_8",
									"bd-mpdm-common", new Object[0]), getErrDetail(saveOperate))));
				}
				StockOpUtils.addStockIdToSet(stockIdSet, saveOperate);
			}
		}

		if (!updatedataEntities.isEmpty()) {// 保存更新单据
			long start=System.currentTimeMillis();
			updateBill(updatedataEntities);
			long elapsed=System.currentTimeMillis()-start;
			log.info(elapsed + "");
		}
		StockOpUtils.callOrderToStock(stockname,updatedataEntities, stockIdSet);
	}
	
	/**
	 * Field list used to load orders in both getMftOrderDataMap and genStockByEvent; the order
	 * header fields and the listed treeentryentity fields are loaded, and fields not named here
	 * are not.
	 */
	private static String getOrderSelectFields() {
		String selectFields="isinitbill,entrustdept,billtype,"
				+ "id,billno,transactiontype,org,number,billstatus,"
				+ "treeentryentity,treeentryentity.id,treeentryentity.planstatus,treeentryentity.taskstatus,"
				+ "treeentryentity.pid,treeentryentity.beginbookdate,treeentryentity.closebookdate,"
				+ "treeentryentity.startworktime,treeentryentity.transmittime,treeentryentity.endworktime,"
				+ "treeentryentity.closetime,treeentryentity.closer,treeentryentity.endcasetime,"
				+ "treeentryentity.inwardept,treeentryentity.bizstatus,"
				+ "treeentryentity.producttype,treeentryentity.quainwaqty,"
				+ "treeentryentity.unquainwaqty,treeentryentity.scrinwaqty,"
				+ "treeentryentity.material,treeentryentity.unit,treeentryentity.producedept,"
				+ "treeentryentity.bomid,treeentryentity.replaceno,treeentryentity.auxproperty,"
				+ "treeentryentity.qty,treeentryentity.baseqty,treeentryentity.baseunit,"
				+ "treeentryentity.auxptyqty,treeentryentity.auxptyunit,treeentryentity.processroute,"
				+ "treeentryentity.materielmasterid,treeentryentity.srcorderentryid,"
				+ "treeentryentity.oprentryid,treeentryentity.sourcebilltype,"
				+ "treeentryentity.materialspread,treeentryentity.manuversion,"
				+ "treeentryentity.planbegintime,treeentryentity.planendtime,"
				+ "treeentryentity.lot,treeentryentity.batchno,"
				+ "treeentryentity.configuredcode,"
				+ "treeentryentity.workcenter,"
				+ "treeentryentity.expendbomtime,"
				+ "treeentryentity.tracknumber,"
				+ "treeentryentity.sourceentryseq,"
				+ "treeentryentity.requiretype";
		return selectFields;
	}
	
	/**
	 * Sets directsend on every order entry to true when its material's issuemode equals 11050
	 * (case-insensitive), and to false otherwise. Orders whose id is still 0 are saved as new
	 * bills; the others are written with update.
	 */
	public static void updateDirectsend(EndOperationTransactionArgs e) {
		DynamicObject[] dataEntities = e.getDataEntities();
		List<DynamicObject> needSaveDyns=new ArrayList<>();
		List<DynamicObject> needUpdateDyns=new ArrayList<>();
		for (DynamicObject dataEntity : dataEntities) {
			DynamicObjectCollection collections = dataEntity.getDynamicObjectCollection("treeentryentity");
			for(DynamicObject orderEntry:collections) {
				String issuemode = orderEntry.getString("material.issuemode");
				orderEntry.set("directsend","11050".equalsIgnoreCase(issuemode) ? true:false);
			}
			if(dataEntity.getLong("id")==0L) {
				needSaveDyns.add(dataEntity);
			}else {
				needUpdateDyns.add(dataEntity);
			}
		}
		if(!needSaveDyns.isEmpty()) {
			SaveServiceHelper.save(needSaveDyns.toArray(new DynamicObject[0]));
		}
		if(!needUpdateDyns.isEmpty()) {
			SaveServiceHelper.update(needUpdateDyns.toArray(new DynamicObject[0]));
		}
	}
	
	/**
	 * 为组件清单、用料清单补写与工单的botp关联关系
	 * @param stockname
	 * @param stockList
	 * @param isHistoryData 是否是对历史数据进行处理
	 */
	public static void fixOrderStockBotpLink(String stockname, List<DynamicObject> stockList, boolean isHistoryData) {
		// Gives each stock without a head link row exactly one row, pointing at the order entry
		// table, the order id and the order entry id. Stocks that already have head links, null
		// stocks and an empty list are left as they are. When isHistoryData is true,
		// fixHistoryData also rewrites the tracker tables and saves the stocks.
		if (CollectionUtils.isEmpty(stockList)) {
			return;
		}

		String orderName = EntityNameUtils.getEntityName(1, 0, stockname);
		TableDefine srcTableDefine = EntityMetadataCache.loadTableDefine(orderName, "treeentryentity");
		for (DynamicObject stock : stockList) {
			if(stock==null){
				continue;
			}
			DynamicObjectCollection headLinkRows = stock.getDynamicObjectCollection("billhead_lk");
			if (headLinkRows!=null && headLinkRows.isEmpty()) {
				DynamicObject linkRow = headLinkRows.addNew();
				String orderIdStr = stock.getString("orderid");
				long orderEntryId = 0L;
				Object orderEntryObj = stock.get("orderentryid");
				// orderentryid may be held as a reference object or as a string; any other form
				// leaves the link's entry id at 0.
				if(orderEntryObj instanceof DynamicObject){
					orderEntryId = ((DynamicObject) orderEntryObj).getLong("id");
				}else if(orderEntryObj instanceof String){
					orderEntryId = Long.parseLong((String)orderEntryObj);
				}
				if (srcTableDefine!=null) {
					linkRow.set("billhead_lk_stableid", srcTableDefine.getTableId());
				}
				// A blank orderid leaves billhead_lk_sbillid unset instead of failing on
				// Long.valueOf.
				if(StringUtils.isNotBlank(orderIdStr)){
					linkRow.set("billhead_lk_sbillid", Long.valueOf(orderIdStr));
				}
				linkRow.set("billhead_lk_sid", Long.valueOf(orderEntryId));
				linkRow.set("seq", 1);
			}
		}

		if (isHistoryData) {// 处理历史数据
			fixHistoryData(stockname, stockList);
		}
	}

	/**
	 * 修复历史数据的botp关联数据
	 */
	private static void fixHistoryData(String stockname, List<DynamicObject> stockList) {
		// （1）删除botp关联关系
		// 1.1 删除T_BOTP_BILLTRACKER及tc关联关系表中的数据
		String orderName = EntityNameUtils.getEntityName(1, 0, stockname);
		// Step 1 deletes, for each stock entry, the rows that link the order to that entry. These
		// are rows in T_BOTP_BILLTRACKER (sys route) keyed by the order main table, and rows in
		// the stock's tracker table (scm route) keyed by the order entry table.
		TableDefine srcMainTableDefine = EntityMetadataCache.loadMainTableDefine(orderName);
		Long srcMainTableId = srcMainTableDefine.getTableId();
		TableDefine srcEntryTableDefine = EntityMetadataCache.loadTableDefine(orderName, "treeentryentity");
		Long srcEntryTableId = srcEntryTableDefine.getTableId();
		TableDefine targetEntryTableDefine = EntityMetadataCache.loadTableDefine(stockname, "stockentry");
		Long targetEntryTableDefineTableId = targetEntryTableDefine.getTableId();
		List<String> orderIdStrList = new LinkedList<>();
		String tcTable = EntityMetadataCache.getLinkSet(stockname).getTrackerTable();
		List<Object[]> billTrackParams=new LinkedList<>();
		List<Object[]> tcTableParams=new LinkedList<>();
		for (DynamicObject stock : stockList) {
			if(stock==null){
				continue;
			}
			// orderid must be a numeric string here; the same strings later form the SQL IN list.
			Long orderId = Long.valueOf(stock.getString("orderid"));
			orderIdStrList.add(stock.getString("orderid"));
			DynamicObjectCollection stockEntry = stock.getDynamicObjectCollection("stockentry");
			for(DynamicObject stockEntryRow: stockEntry){
				long stockEntryId = stockEntryRow.getLong("id");
				billTrackParams.add(new Object[]{srcMainTableId,orderId,targetEntryTableDefineTableId,stockEntryId});
				tcTableParams.add(new Object[]{srcEntryTableId,orderId,targetEntryTableDefineTableId,stockEntryId});
			}
		}
		// Nothing is deleted or inserted when no non-null stock was given.
		if (orderIdStrList.isEmpty()) {
			return;
		}

		if (!billTrackParams.isEmpty()) {
			DB.executeBatch(new DBRoute("sys"),
					"DELETE FROM T_BOTP_BILLTRACKER WHERE FSTABLEID = ? AND FSBILLID = ? AND FTTABLEID = ? AND FTBILLID = ?",
					billTrackParams);
		}
		if (!tcTableParams.isEmpty()) {
			DB.executeBatch(new DBRoute("scm"),
					String.format("DELETE FROM %s WHERE FSTABLEID = ? AND FSBILLID = ? AND FTTABLEID = ? AND FTBILLID = ?", tcTable),
					tcTableParams);
		}

		// （2）新建botp关联关系
		// 2.1 查询已有关联关系信息用于后续过滤已经存在的关联关系数据
		TableDefine targeMainTableDefine = EntityMetadataCache.loadMainTableDefine(stockname);
		Long targeMainTableDefineTableId = targeMainTableDefine.getTableId();
		// 2.1.1 从botp引擎关联关系表中进行查询
		Object[] queryParams = new Object[]{srcMainTableId,targeMainTableDefineTableId};
		// The order ids are joined into the SQL text, so the tracker queries return existing links
		// for exactly these orders. The queries match the stock main table, while the deletes
		// above matched the stock entry table.
		String orderIdInParam = String.join(",", orderIdStrList);
		Map<Long, List<Long>> orderToStockBillTracker = new HashMap<>(16);
		try (DataSet dataset = DB.queryDataSet("kd.bd.mpdm.common.mftorder.utils.OrderOpUtils.fixHistoryData", new DBRoute("sys"), String.format("SELECT FSBILLID,FTBILLID FROM T_BOTP_BILLTRACKER WHERE FSTABLEID = ? AND FTTABLEID = ? AND FSBILLID in (%s)", orderIdInParam), queryParams)) {
			while(dataset.hasNext()){
				Row row = dataset.next();
				Long fsbillid = row.getLong("FSBILLID");
				Long ftbillid = row.getLong("FTBILLID");
				// Groups target bill ids by source order id; for example, rows (1001, 5), (1001,
				// 6) give 1001 → [5, 6].
				List<Long> tbillIdList = orderToStockBillTracker.computeIfAbsent(fsbillid, k -> new LinkedList<>());
				tbillIdList.add(ftbillid);
			}
		}
		// 2.1.2 从tc引擎关联关系表中进行查询
		Object[] tcQueryParams = new Object[]{srcEntryTableId,targeMainTableDefineTableId};
		Map<Long, List<Long>> orderToStockBillTc = new HashMap<>(16);
		try (DataSet tcDataset = DB.queryDataSet("kd.bd.mpdm.common.mftorder.utils.OrderOpUtils.fixHistoryData", new DBRoute("scm"), String.format("SELECT FSBILLID,FTBILLID FROM %s WHERE FSTABLEID = ? AND FTTABLEID = ? AND FSBILLID in (%s)", tcTable, orderIdInParam), tcQueryParams)) {
			while(tcDataset.hasNext()){
				Row row = tcDataset.next();
				Long fsbillid = row.getLong("FSBILLID");
				Long ftbillid = row.getLong("FTBILLID");
				List<Long> tbillIdList = orderToStockBillTc.computeIfAbsent(fsbillid, k -> new LinkedList<>());
				tbillIdList.add(ftbillid);
			}
		}

		// 2.2 拼装关联关系数据的数据
		List<Object[]> billTrackInParams = new LinkedList<>();
		List<Object[]> tcInParams=new LinkedList<>();
		Date now = KDDateUtils.now();
		// Step 2 builds one header-level link per head link row. A row is skipped where that order
		// already links to the same stock id in the matching table, so repeated runs do not
		// duplicate rows. This loop does not skip null stocks as the earlier loops do.
		for (DynamicObject stock : stockList) {
			DynamicObjectCollection headLinkRows = stock.getDynamicObjectCollection("billhead_lk");
			for(DynamicObject headLinkRow: headLinkRows){
				long stableId = headLinkRow.getLong("billhead_lk_stableid");
				long sbillId = headLinkRow.getLong("billhead_lk_sbillid");
				long sid = headLinkRow.getLong("billhead_lk_sid");
				// Both the target bill id and the target row id are the stock's own id, because
				// these links are made at header level.
				long tbillId = stock.getLong("id");
				long tid = stock.getLong("id");

			    // 过滤botp引擎关联关系表中已经存在的数据
				if (!orderToStockBillTracker.getOrDefault(sbillId, new LinkedList<>()).contains(tbillId)) {
					billTrackInParams.add(new Object[]{ID.genLongId(), srcMainTableId, sbillId, targeMainTableDefineTableId, tbillId, now});
				}
				// 过滤tc引擎关联关系表中已经存在的数据
				if (!orderToStockBillTc.getOrDefault(sbillId, new LinkedList<>()).contains(tbillId)) {
					tcInParams.add(new Object[]{ID.genLongId(),stableId,sbillId,sid,targeMainTableDefineTableId,tbillId,tid});
				}

				// （3）删除组件清单上botp过程产生的tc源单关联关系数据
				String lkEntryKey = String.format("%s_lk", "stockentry");
				DynamicObjectCollection stockEntrys = stock.getDynamicObjectCollection("stockentry");
				if (stockEntrys != null) {
					for (DynamicObject stockRow : stockEntrys) {
						if (stockRow != null) {
							DynamicObjectCollection linkRows = stockRow.getDynamicObjectCollection(lkEntryKey);
							if (linkRows != null && !linkRows.isEmpty()) {
								linkRows.clear();
							}
						}
					}
				}
			}
		}

		if (!billTrackInParams.isEmpty()) {
			DB.executeBatch(new DBRoute("sys"),
					"INSERT INTO T_BOTP_BILLTRACKER(FID,FSTABLEID,FSBILLID,FTTABLEID,FTBILLID,FCREATETIME) VALUES(?,?,?,?,?,?)",
					billTrackInParams);
		}
		// Step 4 follows: after both inserts, SaveServiceHelper.save stores the stocks with their
		// new head links and cleared entry links.
		if (!tcInParams.isEmpty()) {
			DB.executeBatch(new DBRoute("scm"),
					String.format("INSERT INTO %s(FID,FSTABLEID,FSBILLID,FSID,FTTABLEID,FTBILLID,FTID) VALUES(?,?,?,?,?,?,?)",tcTable),
					tcInParams);
		}

		// （4）保存单据
		SaveServiceHelper.save(stockList.toArray(new DynamicObject[0]));
	}
}
