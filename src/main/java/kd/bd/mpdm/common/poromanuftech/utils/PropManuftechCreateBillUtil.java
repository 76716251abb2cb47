/*
 * Fills the operation, activity, process-sequence and process-group entries of a process-route
 * bill from order entry rows and other source rows. The three load methods fetch source entry rows
 * by id into maps keyed by entry primary key. Callers pass a row from such a map as orderEntryObj
 * to the set…EntryEntityValue methods, which copy fields into a new target row. The standard
 * operation path fills the row, recalculates its quantities, then lets an extension plugin adjust
 * it. Adding activity rows runs each activity's formula on a one-row clone of the bill to set
 * actplantotalqty, and formula definitions and already-logged formula errors are kept in the
 * per-thread cache.
 */
package kd.bd.mpdm.common.poromanuftech.utils;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.poromanuftech.ext.GenManftechByProgrameExtHelper;
import kd.bd.mpdm.common.poromanuftech.ext.IGenManftechByProgrameExt;
import kd.bd.mpdm.common.utils.RegisterFuncUtil;
import kd.bd.mpdm.common.utils.UnitPrecisionUtils;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.IDataEntityBase;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.kscript.runtime.Interpreter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.UnitConvertHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class PropManuftechCreateBillUtil {

	/**
	 * Used only by logFormulaExp, which writes each distinct formula error message once per
	 * thread.
	 */
	private static final Log logger = LogFactory.getLog(PropManuftechCreateBillUtil.class);

	/**
	 * Loads every bill of the given entity that owns one of entryIds, reading only the listed
	 * tree-entry fields. Rows are put into the caller's entrymap keyed by entry primary key, and
	 * that same map is returned. Existing keys are overwritten, and ids with no matching row
	 * simply get no entry.
	 */
	public static Map<Object, DynamicObject> getOrderEntityMap(String entity, Set<Object> entryIds,
			Map<Object, DynamicObject> entrymap) {
		QFilter qFilter = new QFilter("treeentryentity.id", "in", entryIds);
		DynamicObject[] load = BusinessDataServiceHelper.load(entity,
				"treeentryentity.id,treeentryentity.qty,treeentryentity.planbegintime,treeentryentity.planendtime,"
						+ "treeentryentity.material,treeentryentity.baseqty,treeentryentity.baseunit,"
						+ "treeentryentity.programme,treeentryentity.expendbomtime",
				new QFilter[] { qFilter });
		for (DynamicObject order : load) {
			DynamicObjectCollection entry = order.getDynamicObjectCollection("treeentryentity");
			// A loaded bill also carries its entry rows that were not requested, so the contains
			// check keeps only the requested ids.
			for (DynamicObject entryrow : entry) {
				if (entryIds.contains(entryrow.getPkValue())) {
					entrymap.put(entryrow.getPkValue(), entryrow);
				}
			}
		}
		return entrymap;
	}
	/**
	 * Same lookup as getOrderEntityMap, but against the pom_mrosws entity's billentry collection,
	 * returning a new map. The fields read here (progroup, professiona, workhours, enworkhourunit)
	 * are the ones setSWSOprEntryEntityValue later copies from such a row.
	 */
	public static Map<Object, DynamicObject> getSWSEntryEntityMap(Set<Long> entryIds) {
		Map<Object, DynamicObject> entryMap = new HashMap<>(16);

		DynamicObject[] load = BusinessDataServiceHelper.load("pom_mrosws",
				"billentry.id,billentry.progroup,billentry.professiona,billentry.workhours,billentry.enworkhourunit",
				new QFilter[] { new QFilter("billentry.id", "in", entryIds) });
		for (DynamicObject order : load) {
			DynamicObjectCollection entry = order.getDynamicObjectCollection("billentry");
			for (DynamicObject entryrow : entry) {
				if (entryIds.contains(entryrow.getPkValue())) {
					entryMap.put(entryrow.getPkValue(), entryrow);
				}
			}
		}
		return entryMap;
	}

	/**
	 * Variant of getOrderEntityMap with the fields the maintenance-style paths need, such as
	 * workhourunit and the plan times read by setPaneldefOprEntryEntityValue. Rows go into the
	 * caller's map, keyed by entry primary key.
	 */
	public static Map<Object, DynamicObject> getMroOrderEntityMap(String entity, Set<Object> entryIds,
			Map<Object, DynamicObject> entrymap) {
		QFilter qFilter = new QFilter("treeentryentity.id", "in", entryIds);
		DynamicObject[] load = BusinessDataServiceHelper.load(entity,
				"treeentryentity.id,treeentryentity.qty,treeentryentity.planbegintime,treeentryentity.planendtime,"
						+ "treeentryentity.material,treeentryentity.baseqty,treeentryentity.baseunit,"
						+ "treeentryentity.processroute,treeentryentity.workcard,"
						+ "treeentryentity.project,treeentryentity.pageseq,"
						+ "treeentryentity.sourcebilltype,treeentryentity.sourceentryseq,"
						+ "treeentryentity.workhourunit,treeentryentity.mulpaneldef",
				new QFilter[] { qFilter });
		for (DynamicObject order : load) {
			DynamicObjectCollection entry = order.getDynamicObjectCollection("treeentryentity");
			for (DynamicObject entryrow : entry) {
				if (entryIds.contains(entryrow.getPkValue())) {
					entrymap.put(entryrow.getPkValue(), entryrow);
				}
			}
		}
		return entrymap;
	}

	/**
	 * 数量基准和操作基准-工序不一致，重新计算section工序-数量
	 * 
	 * @param srcObj
	 * @param orderEntryObj
	 */
	public static void recalculateEntryQty(DynamicObject srcObj, DynamicObject orderEntryObj) {
		// headqty and operationqty must already be on srcObj; setOprEntryValue fills them from the
		// source row before this runs. oldHeadQty is the divisor below, so a zero head quantity
		// makes divide throw ArithmeticException.
		BigDecimal oldHeadQty = srcObj.getBigDecimal("headqty");
		BigDecimal oldEntryQty = srcObj.getBigDecimal("operationqty");
		BigDecimal newEntryQty = BigDecimal.ZERO;
		// 重新计算实际的操作数量【单位是工单的基本计量单位，工序表体中的单位可能和物料基本计量单位不同】
		BigDecimal qty = orderEntryObj.getBigDecimal("baseqty");
		DynamicObject unitObj = srcObj.getDynamicObject("oprunit");
		long material = orderEntryObj.getDynamicObject("material").getDynamicObject("masterid").getLong("id");
		long baseUnitId = orderEntryObj.getDynamicObject("baseunit").getLong("id");
		// Stays 0 when the row has no head unit, and that 0 is passed on to the unit conversion.
		long headUnitId = 0l;
		if (srcObj.getDynamicObject("headunit") != null) {
			headUnitId = srcObj.getDynamicObject("headunit").getLong("id");
		}
		// Converts the order's base quantity using the head-unit and base-unit ids and the
		// material's master id. The StringBuilder receives any message from the helper and is not
		// read afterwards.
		qty = UnitConvertHelper.calculateNewQty(qty, headUnitId, baseUnitId, material, new StringBuilder());
		// 计算操作数量
		int deal = 0;
		// Without an operation unit the precision is unknown, so both operation quantities are set
		// to zero. Example: converted qty 100, operationqty 2, headqty 5 at precision 2 gives 100
		// × 2 / 5 = 40.00, rounded in the mode that UnitPrecisionUtils derives from the unit's
		// precisionaccount.
		if (unitObj != null) {
			deal = UnitPrecisionUtils.getPrecisionDeal(unitObj.getString("precisionaccount"));
			newEntryQty = qty.multiply(oldEntryQty).divide(oldHeadQty, unitObj.getInt("precision"), deal);
		}
		srcObj.set("oprstandardqty", newEntryQty);
		srcObj.set("oprqty", newEntryQty);
		// 上浮数量=操作数量*（1+上浮比例）
		BigDecimal upperRatio = srcObj.getBigDecimal("upperratio").divide(new BigDecimal("100"), 10, 4);
		srcObj.set("upperqty", upperRatio.add(BigDecimal.ONE).multiply(srcObj.getBigDecimal("oprqty")));
		// 下浮数量=操作数量*（1-下浮比例）
		BigDecimal floorRatio = srcObj.getBigDecimal("floorratio").divide(new BigDecimal("100"), 10, 4);
		srcObj.set("floorqty", BigDecimal.ONE.subtract(floorRatio).multiply(srcObj.getBigDecimal("oprqty")));
	}

	/**
	 * 返回公式运行结果
	 * 
	 * @param actentry
	 * @return
	 */
	public static boolean runFormula(DynamicObject actentry) {
		// Uses prop_manftech as the variable name under which the cloned bill is exposed to the
		// formula.
		return runFormula(actentry, "prop_manftech");
	}

	/**
	 * Returns true only when the formula ran without throwing. If no formula is referenced, or the
	 * loaded definition has a blank formula text, it returns false and leaves actplantotalqty
	 * untouched. actentry must sit in an operation row that itself sits in a bill, because both
	 * ancestors are cloned.
	 */
	public static boolean runFormula(DynamicObject actentry, String entity) {
		boolean success = false;
		DynamicObject actstandardformula = actentry.getDynamicObject("actstandardformula");
		if (actstandardformula != null) {
			// The reference on the row may carry only some of the definition's fields, so the full
			// definition is loaded through the thread cache by primary key.
			actstandardformula = getFormulaDefDyc(actstandardformula);
			String formulaStr = actstandardformula.getString("formula");
			if (StringUtils.isBlank(formulaStr)) {
				return success;
			}
			Map<String, Object> varValues = new HashMap<>();
			/*
			 * 父单据 子单据关系不能成环 而且只能传入源字段行 否则会有深拷贝方法
			 */
			DynamicObjectCollection actentrys = new DynamicObjectCollection();// 一次传一行
			// The operation row is cloned, and its activity collection is replaced with a clone of
			// just this activity row. The formula then sees one operation holding only the row
			// being evaluated.
			DynamicObject oprentry = (DynamicObject) OrmUtils
					.clone((DynamicObject) actentry.getParent(), false, true);
			actentrys.add((DynamicObject) OrmUtils.clone(actentry, false, true));
			oprentry.set("actsubentryentity", actentrys);
			// 克隆单据
			DynamicObject cloneSfcmanuftech = (DynamicObject) OrmUtils
					.clone((IDataEntityBase) ((DynamicObject) actentry.getParent()).getParent(), false, true);
			// 为保持和预览一致。只传一行
			DynamicObjectCollection dynamicObjectCollection = cloneSfcmanuftech
					.getDynamicObjectCollection("oprentryentity");
			// The bill clone's operation entries are replaced with only the trimmed operation row.
			// This keeps the clone and the live bill separate, so the formula run cannot change
			// the real rows.
			dynamicObjectCollection.clear();
			dynamicObjectCollection.add(oprentry);

			varValues.put(entity, cloneSfcmanuftech);
			try {
				/*
				 * 编译公式 执行公式
				 */
				Interpreter interpreter = RegisterFuncUtil.getInterpreter();
				Object result = FormulaEngine.runFormula(interpreter, formulaStr, varValues);
				// A string result is trimmed and parsed as a long; NumberUtils.toLong returns 0
				// for text that is not a whole number, so "12.5" becomes 0. Any other result,
				// numeric or null, is stored as it is.
				if (result instanceof String) {
					actentry.set("actplantotalqty", NumberUtils.toLong(result.toString().trim()));
				} else {
					actentry.set("actplantotalqty", result);
				}
				success = true;
			} catch (Exception exp) {
				// The error is logged once per distinct message per thread, and the quantity is
				// reset to zero, so a failed formula never leaves an older total behind.
				logFormulaExp(formulaStr, varValues, exp);
				actentry.set("actplantotalqty", BigDecimal.ZERO);// 计算失败则为0
			}
		}
		return success;
	}

	/**
	 * 设置表体准备
	 * 
	 * @param entryObj
	 * @param orderEntryObj
	 * @param newEntryObj
	 */
	public static void setProEntryEntityValue(DynamicObject entryObj, DynamicObject orderEntryObj,
			DynamicObject newEntryObj) {
		// Only marks the new row with def for sequence name and type when a source row exists;
		// orderEntryObj is not read.
		if (entryObj != null) {
			// 工序组，工序组类型
			newEntryObj.set("processseqname", "def");
			newEntryObj.set("processseqtype", "def");
		}
	}

	/**
	 * 将基础资料的工序数据设置到表体准备
	 *
	 * @param xManuFetchentry
	 * @param manuFetchEntry
	 */
	public static void setProEntryEntityValue(DynamicObject xManuFetchentry,
			DynamicObject manuFetchEntry) {
		// Copies the process-sequence fields one-to-one from one row to another. Nothing happens
		// when the source is null, and values are copied as they are, without conversion.
		if (xManuFetchentry != null) {
			// 工序组，工序组类型
			manuFetchEntry.set("processseq",xManuFetchentry.get("processseq"));
			manuFetchEntry.set("processseqqty",xManuFetchentry.get("processseqqty"));
			manuFetchEntry.set("baseprocessseqqty",xManuFetchentry.get("baseprocessseqqty"));
			manuFetchEntry.set("processseqname",xManuFetchentry.get("processseqname"));
			manuFetchEntry.set("processseqtype",xManuFetchentry.getString("processseqtype"));
			manuFetchEntry.set("processremark",xManuFetchentry.get("processremark"));
			manuFetchEntry.set("processrelation",xManuFetchentry.get("processrelation"));
			manuFetchEntry.set("processoutput",xManuFetchentry.get("processoutput"));
			manuFetchEntry.set("processinput",xManuFetchentry.get("processinput"));
			manuFetchEntry.set("processreference",xManuFetchentry.get("processreference"));
			manuFetchEntry.set("processoutputdesc",xManuFetchentry.get("processoutputdesc"));
			manuFetchEntry.set("processinputdesc",xManuFetchentry.get("processinputdesc"));
			manuFetchEntry.set("processplanbegintime",xManuFetchentry.get("processplanbegintime"));
			manuFetchEntry.set("processplanendtime",xManuFetchentry.get("processplanendtime"));
			manuFetchEntry.set("processplanouttime",xManuFetchentry.get("processplanouttime"));
			manuFetchEntry.set("processplanintime",xManuFetchentry.get("processplanintime"));
		}
	}

	/**
	 *  带出表头以及表体信息
	 * @param dataEntity
	 * @param field
	 */
	public static void setPorValue(DynamicObject dataEntity,String field){
		 // For each process-sequence row, finds the operation rows whose oprparent equals that
		 // row's value in the given field. The quantity is taken from the operation with the
		 // lowest oprno, compared as an integer. Rows of any type other than A also take the
		 // output and input operations' descriptions and planned times, matched by oprno as a
		 // string.
		 DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("proentryentity");
		 for (DynamicObject object : dynamicObjectCollection) {
			DynamicObjectCollection processEntry = dataEntity.getDynamicObjectCollection("oprentryentity");
			List<DynamicObject> collect = processEntry.stream().filter(item-> object.getString(field).equals(item.get("oprparent"))).collect(Collectors.toList());
			Optional<DynamicObject> dynamicObject = collect.stream().min(Comparator.comparing(item -> item.getInt("oprno")));
			// When no operation belongs to the sequence, processseqqty keeps its earlier value.
			if(dynamicObject.isPresent()){
				object.set("processseqqty",dynamicObject.get().get("oprqty"));
			}
			 if (!"A".equals(object.getString("processseqtype"))){
				 List<DynamicObject> outputOprs = collect.stream().filter(item -> object.getString("processoutput").equals(item.getString("oprno"))).collect(Collectors.toList());
				 // With no matching output operation, the input fields are skipped too, because
				 // continue ends this sequence row's work. A matched output is still written even
				 // when the input match then fails.
				 if (CollectionUtils.isEmpty(outputOprs)){
					 continue;
				 }
				 DynamicObject outPut = outputOprs.get(0);
				 object.set("processoutputdesc",outPut.get("oprdescription"));
				 object.set("processplanouttime",outPut.get("oprplanfinishtime"));
				 List<DynamicObject> inputOprs = collect.stream().filter(item -> object.getString("processinput").equals(item.getString("oprno"))).collect(Collectors.toList());
				 if (CollectionUtils.isEmpty(inputOprs)){
					 continue;
				 }
				 DynamicObject inPut = inputOprs.get(0);
				 object.set("processinputdesc",inPut.get("oprdescription"));
				 object.set("processplanintime",inPut.get("oprplanbegintime"));
			 }
		}


	}

	/**
	 * 设置表体值
	 * 
	 * @param entryObj
	 * @param orderEntryObj
	 * @param newEntryObj
	 * @param orderTechnicsObj
	 */
	public static void setOprEntryEntityValue(DynamicObject entryObj, DynamicObject orderEntryObj,
			DynamicObject newEntryObj, DynamicObject orderTechnicsObj) {
		// The order matters. setOprEntryValue first fills headqty, operationqty, oprunit and the
		// ratios that recalculateEntryQty reads. The extension plugin runs last, so it sees and
		// can overwrite every value set here.
		setOprEntryValue(entryObj, orderEntryObj, newEntryObj);
		// Earliest and latest times are both set to the order's planned window, leaving no slack
		// on either side at creation.
		newEntryObj.set("oprearliestbegintime", orderEntryObj.get("planbegintime"));
		newEntryObj.set("oprlatestbegintime", orderEntryObj.get("planbegintime"));
		newEntryObj.set("oprearliestfinishtime", orderEntryObj.get("planendtime"));
		newEntryObj.set("oprlatestfinishtime", orderEntryObj.get("planendtime"));
		// 工序组织：取业务组织
		newEntryObj.set("oprorg", orderTechnicsObj.getDynamicObject("org"));
		newEntryObj.set("oprsourcetype", "D");// 标准产生
		newEntryObj.set("oprtimeunit", "B");
		newEntryObj.set("oproverlaptimeunit", "B");
		newEntryObj.set("storagepoint", entryObj.get("storepoint"));
		DynamicObject proctrlstrategy = entryObj.getDynamicObject("proctrlstrategy");
		// inspectiontype is written only when the strategy has a check method, so a missing method
		// leaves the row's existing value alone.
		if (proctrlstrategy != null && proctrlstrategy.get("checkmethod") != null) {
			newEntryObj.set("inspectiontype", proctrlstrategy.get("checkmethod"));
		}
		newEntryObj.set("collaborative", '0');
		newEntryObj.set("ismilestoneprocess", entryObj.get("milestone"));// 是否里程碑工序
		//方案的工序标识同步到工艺路线表体
		newEntryObj.set("programeentryid", entryObj.get("id"));// 方案的工序标识
		// 计算操作数量
		recalculateEntryQty(newEntryObj, orderEntryObj);

		// The plugin proxy may be absent, in which case no extension fields are set.
		PluginProxy<IGenManftechByProgrameExt> newExtPlugin = GenManftechByProgrameExtHelper.genExtPluginxy();
		if (newExtPlugin != null) {
			newExtPlugin.callReplace(ext -> {
				ext.setProgrameExtField(entryObj, orderEntryObj, newEntryObj, orderTechnicsObj);
				return null;
			});
		}
	}

	/**
	 * 为重新规划工序表体设置字段值
	 * 
	 * @param processRouteEntryObj
	 * @param pdmRouteEntry
	 * @param newEntryObj
	 */
	public static void setRestructureOprEntryEntityValue(DynamicObject processRouteEntryObj, DynamicObject pdmRouteEntry, DynamicObject newEntryObj) {
		// tosourcetype is always set. Each to… group is filled only when its source row is
		// non-null, so with null inputs the other fields keep whatever the row already held.
		newEntryObj.set("tosourcetype", "B");
		if (null != processRouteEntryObj) {

			// tochangetype is always cleared to an empty string for a newly planned row.
			String tochangetype = "";
			newEntryObj.set("tochangetype", tochangetype);
			newEntryObj.set("tooprno", processRouteEntryObj.getString("operationno"));
			newEntryObj.set("tooprparent", processRouteEntryObj.getString("parent"));
			newEntryObj.set("tooproperation", processRouteEntryObj.getDynamicObject("operation"));
			newEntryObj.set("tooprdescription", processRouteEntryObj.getString("operationdesc"));
			newEntryObj.set("tooprorg", processRouteEntryObj.getDynamicObject("productionorg"));
			newEntryObj.set("tooprworkshop", processRouteEntryObj.getDynamicObject("productionworkshop"));
			newEntryObj.set("tooprworkcenter", processRouteEntryObj.getDynamicObject("workcenter"));
			newEntryObj.set("tooprctrlstrategy", processRouteEntryObj.getDynamicObject("oprctrlstrategy"));
			newEntryObj.set("tomachiningtype", processRouteEntryObj.getString("machiningtype"));
			newEntryObj.set("toinspectiontype", processRouteEntryObj.get("checktype"));
			newEntryObj.set("tooprunit", processRouteEntryObj.getDynamicObject("operationunit"));
			newEntryObj.set("tostoragepoint", processRouteEntryObj.get("storagepoint"));
		}

		if (null != pdmRouteEntry) {
			newEntryObj.set("toprocessseqtype", pdmRouteEntry.get("processseqtype"));
			newEntryObj.set("toprocessseqname", pdmRouteEntry.get("processseqname"));
		}
	}

	/**
	 * 设置从参数值工序表体
	 * @param technicsObj
	 * @param oprInfo
	 * @param orderEntryObj
	 * @param newEntryObj
	 */
	public static void setPaneldefOprEntryEntityValue(DynamicObject technicsObj, Map<String, Object> oprInfo,
													  DynamicObject orderEntryObj, DynamicObject newEntryObj) {
		// Builds a single work-hour operation from the oprInfo map, which must hold the keys
		// progroup, major and workhours. Head quantity, operation quantity and batch are all 1 and
		// both units are the order's work-hour unit, so the operation quantity maps one to one
		// onto the head.
		newEntryObj.set("oprparent", "1");
		newEntryObj.set("oprstatus", "A");
		newEntryObj.set("oprproductionqty", technicsObj.getBigDecimal("qty"));
		// 工序组织：取业务组织
		newEntryObj.set("oprorg", technicsObj.getDynamicObject("org"));
		newEntryObj.set("oprprocessgroup", oprInfo.get("progroup"));
		newEntryObj.set("oprprofessiona", oprInfo.get("major"));
		newEntryObj.set("oprworkhourunit", orderEntryObj.get("workhourunit"));
		newEntryObj.set("oprworkhours", oprInfo.get("workhours"));

		newEntryObj.set("oprsourcetype", "C");
		newEntryObj.set("oprplanbegintime", orderEntryObj.get("planbegintime"));
		newEntryObj.set("oprplanfinishtime", orderEntryObj.get("planendtime"));

		newEntryObj.set("upperratio", BigDecimal.ZERO);
		newEntryObj.set("floorratio", BigDecimal.ZERO);
		newEntryObj.set("basebatchqty", BigDecimal.ONE);
		newEntryObj.set("headqty", BigDecimal.ONE);
		newEntryObj.set("operationqty", BigDecimal.ONE);
		newEntryObj.set("oprunit", orderEntryObj.get("workhourunit"));
		newEntryObj.set("headunit", orderEntryObj.get("workhourunit"));
		// Both ratios are zero, so upperqty and floorqty equal whatever oprqty the row already
		// holds; this method never sets oprqty itself.
		newEntryObj.set("upperqty", newEntryObj.getBigDecimal("oprqty"));
		newEntryObj.set("floorqty", newEntryObj.getBigDecimal("oprqty"));
	}

	/**
	 * 设置从维修工作申请操作表体
	 * @param technicsObj
	 * @param entryObj
	 * @param orderEntryObj
	 * @param newEntryObj
	 */
	public static void setSWSOprEntryEntityValue(DynamicObject technicsObj, DynamicObject entryObj,
												  DynamicObject orderEntryObj, DynamicObject newEntryObj) {
		// Always builds one operation with seq 1 and oprno 10 under parent 1. oprswsentryid keeps
		// the source row's primary key, linking the operation back to the row from
		// getSWSEntryEntityMap.
		newEntryObj.set("seq", 1);
		newEntryObj.set("oprparent", "1");
		newEntryObj.set("oprno", "10");
		newEntryObj.set("oprstatus", "A");
		newEntryObj.set("oprswsentryid", entryObj.getPkValue());
		newEntryObj.set("oprproductionqty", technicsObj.getBigDecimal("qty"));
		// 工序组织：取业务组织
		newEntryObj.set("oprorg", technicsObj.getDynamicObject("org"));
		newEntryObj.set("oprprocessgroup", entryObj.getDynamicObject("progroup"));
		newEntryObj.set("oprprofessiona", entryObj.getDynamicObject("professiona"));
		newEntryObj.set("oprworkhourunit", entryObj.get("enworkhourunit"));
		newEntryObj.set("oprworkhours", entryObj.get("workhours"));
		// The source's workhours fill both the standard and the custom hours.
		newEntryObj.set("oprcustomhours", entryObj.get("workhours"));

		newEntryObj.set("oprsourcetype", "C");
		newEntryObj.set("oprplanbegintime", orderEntryObj.get("planbegintime"));
		newEntryObj.set("oprplanfinishtime", orderEntryObj.get("planendtime"));

		newEntryObj.set("upperratio", BigDecimal.ZERO);
		newEntryObj.set("floorratio", BigDecimal.ZERO);
		newEntryObj.set("basebatchqty", BigDecimal.ONE);
		newEntryObj.set("headqty", BigDecimal.ONE);
		newEntryObj.set("operationqty", BigDecimal.ONE);
		newEntryObj.set("oprunit", entryObj.get("enworkhourunit"));
		newEntryObj.set("headunit", entryObj.get("enworkhourunit"));
		// As in the panel variant, the ratios are zero and oprqty is not set here, so the bounds
		// copy the row's current oprqty.
		newEntryObj.set("upperqty", newEntryObj.getBigDecimal("oprqty"));
		newEntryObj.set("floorqty", newEntryObj.getBigDecimal("oprqty"));
	}

	/**
	 * 从基础资料的技术工艺表卡设置值
	 * 
	 * @param orderTechnicsObj
	 * @param entryObj
	 * @param orderEntryObj
	 * @param newEntryObj
	 */
	public static void setCardOprEntryEntityValue(DynamicObject orderTechnicsObj, DynamicObject entryObj,
			DynamicObject orderEntryObj, DynamicObject newEntryObj) {
		// Unlike setOprEntryEntityValue, this path does not call recalculateEntryQty or the
		// extension plugin, so oprqty is whatever the row already had.
		newEntryObj.set("oprparent", "1");
		setOprEntryValue(entryObj, orderEntryObj, newEntryObj);
		// Set after setOprEntryValue, from the technics header's org.
		newEntryObj.set("oprorg", orderTechnicsObj.getDynamicObject("org"));

		newEntryObj.set("oprprocessgroup", entryObj.getDynamicObject("processgroup"));
		newEntryObj.set("oprprofessiona", entryObj.getDynamicObject("professiona"));
		newEntryObj.set("oprworkhours", entryObj.get("standardhours"));
		newEntryObj.set("oprcustomhours", entryObj.get("customhours"));

		newEntryObj.set("oprsourcetype", "C");
		newEntryObj.set("oprremark", entryObj.getString("remark"));
		newEntryObj.set("oprpageseq", entryObj.getString("pageseq1"));
		// 上浮数量=操作数量*（1+上浮比例）
		BigDecimal upperRatio = entryObj.getBigDecimal("upperratio").divide(new BigDecimal("100"), 10, 4);
		newEntryObj.set("upperqty", upperRatio.add(BigDecimal.ONE).multiply(newEntryObj.getBigDecimal("oprqty")));
		// 下浮数量=操作数量*（1-下浮比例）
		BigDecimal floorRatio = entryObj.getBigDecimal("floorratio").divide(new BigDecimal("100"), 10, 4);
		newEntryObj.set("floorqty", BigDecimal.ONE.subtract(floorRatio).multiply(newEntryObj.getBigDecimal("oprqty")));
	}

	/**
	 * 设置技术工艺表卡和技术工艺的工序信息
	 * 
	 * @param entryObj
	 * @param orderEntryObj
	 * @param newEntryObj
	 */
	private static void setOprEntryValue(DynamicObject entryObj, DynamicObject orderEntryObj,
			DynamicObject newEntryObj) {
		newEntryObj.set("oprno", entryObj.getString("processno"));
		newEntryObj.set("oprworkcenter", entryObj.getDynamicObject("workcenter"));
		// 工序:根据基础资料
		newEntryObj.set("oproperation", entryObj.getDynamicObject("prostatge"));
		newEntryObj.set("oprdescription", entryObj.getString("prostatgedesc"));
		newEntryObj.set("oprctrlstrategy", entryObj.getDynamicObject("proctrlstrategy"));
		newEntryObj.set("machiningtype", "1001");// 人工
		newEntryObj.set("oprunit", entryObj.getDynamicObject("prounit"));
		newEntryObj.set("oprstatus", "A");// 默认
		newEntryObj.set("oprtotalsplitqty", BigDecimal.ZERO);// 默认
		newEntryObj.set("oprplanbegintime", orderEntryObj.get("planbegintime"));
		newEntryObj.set("oprplanfinishtime", orderEntryObj.get("planendtime"));
		newEntryObj.set("upperratio", entryObj.getBigDecimal("upbound"));
		newEntryObj.set("floorratio", entryObj.getBigDecimal("lowbound"));
		newEntryObj.set("headqty", entryObj.getBigDecimal("probaseqty"));
		newEntryObj.set("headunit", entryObj.getDynamicObject("probaseunit"));
		newEntryObj.set("operationqty", entryObj.getBigDecimal("count"));
		newEntryObj.set("basebatchqty", 1);
		// 父序号
		newEntryObj.set("parentprocessno", entryObj.getString("parentprocessno"));
		// 是否阶梯
		newEntryObj.set("isstage", entryObj.getString("isstage"));
	}

	/**
	 * 将工序加工信息的值在转换为操作信息
	 * @param xManuFetchentry
	 * @param manuFetchEntry
	 */
	public static void setOprEntryValue(DynamicObject xManuFetchentry, DynamicObject manuFetchEntry) {
		manuFetchEntry.set("oprparent",xManuFetchentry.getString("oprparent"));
		manuFetchEntry.set("oprno",xManuFetchentry.getString("oprno"));
		manuFetchEntry.set("oprorg",xManuFetchentry.getDynamicObject("oprorg"));
		manuFetchEntry.set("oprworkcenter",xManuFetchentry.getDynamicObject("oprworkcenter"));
		manuFetchEntry.set("oprworkshop",xManuFetchentry.getDynamicObject("oprworkshop"));
		manuFetchEntry.set("oproperation",xManuFetchentry.getDynamicObject("oproperation"));
		manuFetchEntry.set("oprdescription",xManuFetchentry.getString("oprdescription"));
		manuFetchEntry.set("oprctrlstrategy",xManuFetchentry.getDynamicObject("oprctrlstrategy"));
		manuFetchEntry.set("machiningtype",xManuFetchentry.getString("machiningtype"));
		manuFetchEntry.set("inspectiontype",xManuFetchentry.getString("inspectiontype"));
		manuFetchEntry.set("oprunit",xManuFetchentry.getDynamicObject("oprunit"));
		manuFetchEntry.set("oprplanbegintime",xManuFetchentry.get("oprplanbegintime"));
		manuFetchEntry.set("oprplanfinishtime",xManuFetchentry.get("oprplanfinishtime"));
		manuFetchEntry.set("oprstatus",xManuFetchentry.getString("oprstatus"));
		manuFetchEntry.set("oprsourcetype",xManuFetchentry.getString("oprsourcetype"));
		manuFetchEntry.set("upperratio",xManuFetchentry.getBigDecimal("upperratio"));
		manuFetchEntry.set("floorratio",xManuFetchentry.getBigDecimal("floorratio"));
		manuFetchEntry.set("upperqty",xManuFetchentry.getBigDecimal("upperqty"));
		manuFetchEntry.set("floorqty",xManuFetchentry.getBigDecimal("floorqty"));
		manuFetchEntry.set("oprstandardqty",xManuFetchentry.getBigDecimal("oprstandardqty"));
		manuFetchEntry.set("oprqty",xManuFetchentry.getBigDecimal("oprqty"));
		manuFetchEntry.set("storagepoint",xManuFetchentry.get("storagepoint"));
		manuFetchEntry.set("ismilestoneprocess",xManuFetchentry.get("ismilestoneprocess"));
		manuFetchEntry.set("collaborative",xManuFetchentry.get("collaborative"));
		manuFetchEntry.set("firstinspection",xManuFetchentry.get("firstinspection"));
		manuFetchEntry.set("oprearliestbegintime",xManuFetchentry.get("oprearliestbegintime"));
		manuFetchEntry.set("oprlatestbegintime",xManuFetchentry.get("oprlatestbegintime"));
		manuFetchEntry.set("oprearliestfinishtime",xManuFetchentry.get("oprearliestfinishtime"));
		manuFetchEntry.set("oprlatestfinishtime",xManuFetchentry.get("oprlatestfinishtime"));
		manuFetchEntry.set("firstinspectioncontrol",xManuFetchentry.get("firstinspectioncontrol"));
		manuFetchEntry.set("headqty",xManuFetchentry.getBigDecimal("headqty"));
		manuFetchEntry.set("headunit",xManuFetchentry.getDynamicObject("headunit"));
		manuFetchEntry.set("operationqty",xManuFetchentry.getBigDecimal("operationqty"));
		manuFetchEntry.set("basebatchqty",xManuFetchentry.getBigDecimal("basebatchqty"));

		manuFetchEntry.set("workstation",xManuFetchentry.getDynamicObject("workstation"));
		manuFetchEntry.set("purchaseorg",xManuFetchentry.getDynamicObject("purchaseorg"));
		manuFetchEntry.set("purchasegroup",xManuFetchentry.getDynamicObject("purchasegroup"));
		manuFetchEntry.set("purchaser",xManuFetchentry.getDynamicObject("purchaser"));
		manuFetchEntry.set("supplier",xManuFetchentry.getDynamicObject("supplier"));
		manuFetchEntry.set("opraccountingorg",xManuFetchentry.getDynamicObject("opraccountingorg"));
		manuFetchEntry.set("opriscrossesacctorg",xManuFetchentry.get("opriscrossesacctorg"));


	}

	/**
	 * 将工序实际活动值带入活动信息表体
	 * @param xManuFetchentry
	 * @param manuFetchEntry
	 */
	public static void setActSubEntryEntityValue(DynamicObject xManuFetchentry, DynamicObject manuFetchEntry) {
		manuFetchEntry.set("actactivity", xManuFetchentry.get("actactivity"));
		manuFetchEntry.set("actunit", xManuFetchentry.getDynamicObject("actunit"));
		manuFetchEntry.set("actresources", xManuFetchentry.get("actresources"));
		manuFetchEntry.set("actqty", xManuFetchentry.getBigDecimal("actqty"));
		manuFetchEntry.set("actstandardformula", xManuFetchentry.get("actstandardformula"));
		manuFetchEntry.set("actstandardformula1", xManuFetchentry.get("actstandardformula1"));
		manuFetchEntry.set("biztype", xManuFetchentry.get("biztype"));
		if (xManuFetchentry.get("actactivity") != null) {
			manuFetchEntry.set("processstage", xManuFetchentry.getDynamicObject("actactivity").get("processstage"));
		}
		manuFetchEntry.set("actplanbegintime", xManuFetchentry.get("actplanbegintime"));
		manuFetchEntry.set("actplanfinishtime", xManuFetchentry.get("actplanfinishtime"));
		manuFetchEntry.set("actplantotalqty", xManuFetchentry.get("actplantotalqty"));
	}

	public static void setActSubEntryEntityValue(DynamicObject entryObj, DynamicObject orderEntryObj,
			DynamicObject newEntryObj) {
		// Uses prop_manftech as the formula's variable name, matching the one-argument runFormula.
		setActSubEntryEntityValue(entryObj, orderEntryObj, newEntryObj, "prop_manftech");
	}

	/**
	 * Adds one activity row to newEntryObj for each activeentity row of the source, in source
	 * order. Each new row's formula is then run, which needs newEntryObj to already sit in a
	 * bill's oprentryentity, since runFormula clones the row's parent and grandparent.
	 */
	public static void setActSubEntryEntityValue(DynamicObject entryObj, DynamicObject orderEntryObj,
			DynamicObject newEntryObj, String entity) {
		DynamicObjectCollection subEntryCol = entryObj.getDynamicObjectCollection("activeentity");
		for (int k = 0; k < subEntryCol.size(); k++) {
			DynamicObject subEntryObj = subEntryCol.get(k);
			DynamicObject newSubEntryObj = newEntryObj.getDynamicObjectCollection("actsubentryentity").addNew();
			// 源行无序号时按行位置从1开始
			newSubEntryObj.set("seq", subEntryObj.get("seq") != null ? subEntryObj.get("seq") : k + 1);
			newSubEntryObj.set("actactivity", subEntryObj.get("activenum"));
			// The unit comes from the referenced activity, so a row without an activity gets a
			// null unit.
			newSubEntryObj.set("actunit", subEntryObj.getDynamicObject("activenum") == null ? null
					: subEntryObj.getDynamicObject("activenum").getDynamicObject("unit"));
			newSubEntryObj.set("actresources", subEntryObj.get("resouce"));
			newSubEntryObj.set("actqty", subEntryObj.getBigDecimal("basicqty"));
			newSubEntryObj.set("actstandardformula", subEntryObj.get("activeformula"));
			newSubEntryObj.set("actstandardformula1", subEntryObj.get("activereportformula"));
			if (subEntryObj.get("activenum") != null) {
				newSubEntryObj.set("processstage", subEntryObj.getDynamicObject("activenum").get("processstage"));
			}
			newSubEntryObj.set("sourceactid", subEntryObj.getPkValue());
			newSubEntryObj.set("actplanbegintime", orderEntryObj.get("planbegintime"));
			newSubEntryObj.set("actplanfinishtime", orderEntryObj.get("planendtime"));
			// Runs after the plan times and formula references are set, so the cloned bill passed
			// to the formula already holds them. A failed formula still leaves the row with
			// actplantotalqty zero.
			runFormula(newSubEntryObj, entity);
		}
	}

	/**
	 * 设置工艺路线工序组表体
	 * 
	 * @param object
	 * @param date
	 * @param userId
	 */
	public static void setGroEntryEntityValue(DynamicObject object, Date date, long userId) {
		// Groups operation rows by their process group and skips rows without one. The map's key
		// equality is that of DynamicObject, and because this is a HashMap the new rows come out
		// in no fixed order.
		DynamicObjectCollection dynamicObjectCollection = object.getDynamicObjectCollection("oprentryentity");
		// 获取工序分录里工序组，组装map
		Map<DynamicObject, List<DynamicObject>> map = dynamicObjectCollection.stream()
				.filter(x -> (x.getDynamicObject("oprprocessgroup") != null))
				.collect(Collectors.groupingBy(a -> a.getDynamicObject("oprprocessgroup")));
		Map<DynamicObject, List<String>> result = new HashMap<>(16);
		// Map<工序组 ,全部工序状态>
		map.forEach((k, v) -> result.put(k, v.stream().map(x -> x.getString("oprstatus")).collect(Collectors.toList())));
		// The modifier is loaded from cache with only its id field and stamped on every new group
		// row.
		DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(userId,"bos_user", "id");
		// When no operation has a group, the existing group entries are kept as they are instead
		// of being cleared.
		if (MapUtils.isNotEmpty(result)) {
			// 清空原有的工序组分录
			object.getDynamicObjectCollection("groentryentity")
					.removeAll(object.getDynamicObjectCollection("groentryentity"));
			result.forEach((k, v) -> {
				DynamicObject newEntryObj = object.getDynamicObjectCollection("groentryentity").addNew();
				newEntryObj.set("groprocessgroup", k);
				newEntryObj.set("grogroupstatus", "A");// 全部工序状态暂生成时统一默认
				newEntryObj.set("gromodifier", user);
				newEntryObj.set("gromodifytime", date);
			});
		}
	}

	/**
	 * data maps an org id to a key, and orgMap maps that key to the accounting org. Each operation
	 * gets its org's accounting org, plus a flag that is true when that differs from the bill
	 * org's. Example: bill org 1 → A and operation org 2 → B gives true; both mapping to A gives
	 * false.
	 */
	public static void setOprEntryAccountingOrgValue(DynamicObject entity, Map<Long, Object> data,
			Map<Object, DynamicObject> orgMap) {
		DynamicObjectCollection oprEntry = entity.getDynamicObjectCollection("oprentryentity");
		for (DynamicObject opr : oprEntry) {
			// Rows without an operation org are skipped and keep their earlier accounting values.
			// For any other row the bill's org must be non-null.
			if (opr.getDynamicObject("oprorg") != null) {
				opr.set("opraccountingorg", orgMap.get(data.get(opr.getDynamicObject("oprorg").getLong("id"))));
				opr.set("opriscrossesacctorg",
						!Objects.equals(orgMap.get(data.get(entity.getDynamicObject("org").getLong("id"))),
								orgMap.get(data.get(opr.getDynamicObject("oprorg").getLong("id")))));
			}
		}
	}

	/**
	 * Caches per thread by formula primary key, so many activity rows that share one formula load
	 * it once. The pk is read before the parameter is replaced by the cache lookup.
	 */
	private static DynamicObject getFormulaDefDyc(DynamicObject actStandardFormula) {
		final String cacheKey = "PropManuftechCreateBillUtil_getFormulaDefDyc_"
				+ actStandardFormula.getPkValue();
		Object formulaId = actStandardFormula.getPkValue();
		actStandardFormula = (DynamicObject) ThreadCache.get(cacheKey);
		if (actStandardFormula == null) {
			actStandardFormula = BusinessDataServiceHelper.loadSingleFromCache(formulaId,
					"mpdm_processformula");
			ThreadCache.put(cacheKey, actStandardFormula);
		}
		return actStandardFormula;
	}

	private static void logFormulaExp(String formulaStr, Map<String, Object> varValues, Exception exp) {
		final String cacheKey = "PropManuftechCreateBillUtil_logFormulaExp_error";
		String message = exp.getMessage();
		// An empty message becomes a single space, so all such errors share one key and are logged
		// once.
		message = kd.bos.dataentity.utils.StringUtils.isEmpty(message) ? " " : message;
		Set<String> errMsgs = (Set<String>) ThreadCache.get(cacheKey);
		errMsgs = errMsgs == null ? new HashSet<>(16) : errMsgs;
		// 同一异常信息在当前线程内只记录一次
		if (errMsgs.add(message)) {
			logger.warn(String.format("公式计算时出现异常 - 参数1 %s  参数2 !----!%s ", formulaStr, varValues.toString()),
					exp);
			ThreadCache.put(cacheKey, errMsgs);
		}
	}

}
