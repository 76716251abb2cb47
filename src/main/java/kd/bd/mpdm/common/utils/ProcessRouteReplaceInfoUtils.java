/*
 * Resolves and validates the replace number entered on process route data against the entity each
 * org has configured for it. queryReplaceEntityData maps each creating org to its chosen entity,
 * or to the default mpdm_routereplace. queryReplaceNoInfo then loads each org's approved records
 * matching the route's numbers, names or PKs through queryReplaceNoData, recording metadata and
 * query failures in a shared error map instead of throwing. checkReplaceInfos uses those maps for
 * one route: it writes the matched record back into the route or returns a localized error
 * message, so the maps must be built before it runs.
 */
package kd.bd.mpdm.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class ProcessRouteReplaceInfoUtils {
	private static final Log logger = LogFactory.getLog(ProcessRouteReplaceInfoUtils.class);
	/**
	 * 替代号实体Number
	 */
	private static final String MPDM_ROUTE_REPLACENO = "mpdm_routereplace";

	/**
	 * 多组织参数号码
	 */
	private static final String FMM_ORGPARAMSET = "fmm_orgparamset";
	/**
	 * 业务组织多组织模型实体Number
	 */
	private static final String FMM_BIE_ORGPARAMSET = "fmm_bizorgparamset";

	/**
	 * 替代号实体Number
	 */
	private static final String MPDM_ROUTEREPLACE = "mpdm_routereplace";

	/**
	 * Returns, for each org in createOrgs, the bos_entityobject row (id, number, name, modeltype)
	 * of its replace-number entity, or null when no such row exists.
	 */
	public static Map<Long, DynamicObject> queryReplaceEntityData(Set<Long> createOrgs) {
		Map<Long, DynamicObject> orgReplaceMap = new HashMap<>(4);
		Set<String> replaceEntitys = new HashSet<>(2);
		Map<Long, String> replaceEntityMap = new HashMap<>(4);
		QFilter orgFilter = new QFilter("org", "in", createOrgs);
		QFilter entityIDFilter = new QFilter("entityid", "=", FMM_BIE_ORGPARAMSET);
		QFilter statusFilter = new QFilter("status", "=", "C");
		QFilter enableFilter = new QFilter("enable", "=", "1");
		// Only approved, enabled parameter rows stored against the business-org parameter entity
		// are read.
		DynamicObjectCollection orgParamSets = QueryServiceHelper.query(FMM_ORGPARAMSET, getParamSetProps(),
				new QFilter[]{orgFilter, entityIDFilter, statusFilter, enableFilter});
		if (orgParamSets != null) {
			for (DynamicObject orgParam : orgParamSets) {
				String paramNumber = orgParam.getString("number");
				// Only parameter rows numbered routereplaceentity count, and their value holds the
				// entity id. If an org has several such rows, the last one read wins in
				// replaceEntityMap, though every value still joins replaceEntitys.
				if ("routereplaceentity".equals(paramNumber)){
					long orgPk = orgParam.getLong("org");
					String entityV = orgParam.getString("value");
					if (StringUtils.isNotEmpty(entityV)){
						replaceEntitys.add(entityV);
						replaceEntityMap.put(orgPk, entityV);
					}
				}
			}
		}
		// 未配置替代号实体的组织使用默认的替代号实体
		for (Long orgId : createOrgs) {
			String existsEntity = replaceEntityMap.get(orgId);
			// Example: orgs {1, 2}, with org 1 set to entity X and org 2 unset, give {1 -> X, 2 ->
			// mpdm_routereplace} and one lookup for ids {X, mpdm_routereplace}.
			if (kd.bos.util.StringUtils.isEmpty(existsEntity)){
				replaceEntitys.add(MPDM_ROUTEREPLACE);
				replaceEntityMap.put(orgId, MPDM_ROUTEREPLACE);
			}
		}
		// One query covers all distinct entity ids, and entityMap is keyed by that id.
		QFilter qFilter = new QFilter("id", "in", replaceEntitys);
		Map<String, DynamicObject> entityMap = new HashMap<>(4);
		DynamicObjectCollection entityObjects = QueryServiceHelper.query("bos_entityobject", "id,number,name,modeltype", new QFilter[]{qFilter});
		for (DynamicObject entityObj : entityObjects) {
			String entityId = entityObj.getString("id");
			entityMap.put(entityId, entityObj);
		}
		for (Map.Entry<Long, String> entry: replaceEntityMap.entrySet()){
			Long orgKey = entry.getKey();
			String entity = entry.getValue();
			// An org whose entity id has no bos_entityobject row is mapped to null, and
			// queryReplaceNoInfo then skips that org.
			DynamicObject entityDO = entityMap.get(entity);
			orgReplaceMap.put(orgKey, entityDO);
		}
		return orgReplaceMap;
	}

	/**
	 * 查询组织下所有的替代号数据明细
	 *
	 * @param replaceEntityMap   组织下替代号实体
	 * @param orgReplaceDataMap  组织下替代号字段数据（Number、billno等）
	 * @param orgReplacePkMap    组织下替代号字段数据（PK主键）
	 * @param errorReplaceEntityMap       错误实体
	 *
	 * @return orgReplaceToDataMap 按组织查询的替代号数据
	 */
	public static Map<Long, List<DynamicObject>> queryReplaceNoInfo(Map<Long, DynamicObject> replaceEntityMap, Map<Long, Set<String>> orgReplaceDataMap, Map<Long, Set<Long>> orgReplacePkMap,
																Map<String, String> errorReplaceEntityMap){
		Map<Long, List<DynamicObject>> entityReplaceNoDataMap = new HashMap<>(4);
		for (Map.Entry<Long, DynamicObject> replaceEntityEntry: replaceEntityMap.entrySet()){
			Long orgPk = replaceEntityEntry.getKey();
			DynamicObject replaceEntity = replaceEntityEntry.getValue();
			// Orgs missing from either map default to empty sets, so an org with no requested
			// numbers, names or PKs is skipped without a query.
			Set<String> replaceInfos = orgReplaceDataMap.getOrDefault(orgPk, new HashSet<>(1));
			Set<Long> replacePks = orgReplacePkMap.getOrDefault(orgPk, new HashSet<>(1));
			if (replaceEntity == null || (replaceInfos.isEmpty() && replacePks.isEmpty()) ){
				continue;
			}
			String entityPk = replaceEntity.getString("id");
			String entityNumber = replaceEntity.getString("number");
			String entityName = replaceEntity.getString("name");
			String modelType = replaceEntity.getString("modeltype");
			IDataEntityType dataEntityType = getDataEntityType(entityPk);
			// An entity with no type or no table alias is recorded under its entity id and is not
			// queried.
			String errorMetaTable = checkMetaTable(entityName, dataEntityType);
			if (StringUtils.isNotEmpty(errorMetaTable)) {
				errorReplaceEntityMap.put(entityPk, errorMetaTable);
				// 已经不存在了，不需要继续查询拉！
				continue;
			}
			// The resolved dataEntityType is passed on so that the field checks reuse it.
			DynamicObjectCollection datas = queryReplaceNoData(entityNumber, entityName, modelType, replaceInfos, replacePks,
					orgPk, dataEntityType, errorReplaceEntityMap);
			if (datas == null || datas.isEmpty()){
				continue;
			}

			// Null rows are dropped before the org's list is stored.
			List<DynamicObject> replaceNoSet = entityReplaceNoDataMap.getOrDefault(orgPk, new ArrayList<>(8));
			for (DynamicObject data: datas){
				if (data != null){
					replaceNoSet.add(data);
				}
			}
			entityReplaceNoDataMap.put(orgPk, replaceNoSet);
		}
		return entityReplaceNoDataMap;
	}

	/**
	 * 查询替代号数据
	 * @param entityNumber  实体编码
	 * @param entityName    实体名称
	 * @param modelType     实体模型
	 * @param dataInfos     Number(或Name)
	 * @param dataPks       主键PKS
	 * @param orgId         当前组织主键
	 * @param errorReplaceEntityMap    报错的表会被添加为key
	 * @return DynamicObjectCollection
	 */
	public static DynamicObjectCollection queryReplaceNoData(String entityNumber, String entityName, String modelType, Set<String> dataInfos,
									  Set<Long> dataPks, long orgId, IDataEntityType dataEntityType, Map<String, String> errorReplaceEntityMap) {
		StringBuilder queryFields = new StringBuilder();
		String statusField = "status";
		String enableField = "enable";
		String numberField = "number";
		String nameField = "name";
		List<QFilter> qFilters = new ArrayList<>(4);
		// Numbers or names are required: with none, null is returned before any filter is built,
		// even when dataPks is non-empty.
		if (dataInfos == null || dataInfos.isEmpty()) {
			return null;
		}
		// Bill-type entities are matched on billno, use billstatus as the status field and have no
		// name field. Other entities use number, status and name.
		if ("BillFormModel".equals(modelType)) {
			statusField = "billstatus";
			numberField = "billno";
			nameField = "";
		}
		QFilter numQFilter = new QFilter(numberField, "in", dataInfos);
		qFilters.add(numQFilter);
		// The number field must map to a database column. Otherwise an error keyed by the entity
		// number is recorded and null is returned without a query.
		if (!checkMetaFieldTable(dataEntityType, numberField)) {
			if (errorReplaceEntityMap != null) {
				String localeValue = getLocalValueName(dataEntityType, numberField);
				String errorInfo = String.format(ResManager.loadKDString("实体%1$s中的%2$s字段未配置数据库字段。",
						"ProcessRouteReplaceInfoUtils_0", "bd-mpdm-common"), entityName, localeValue);
				errorReplaceEntityMap.put(entityNumber, errorInfo);
			}
			return null;
		}
		if (dataPks != null && !dataPks.isEmpty()) {
			// or() extends the filter object already held in qFilters, so the query becomes
			// (number in dataInfos OR id in dataPks [OR name in dataInfos]) AND the status, enable
			// and base-data filters.
			numQFilter.or(new QFilter("id", "in", dataPks));
		}

		// Status and enable filters are added only when the entity has those columns, so entities
		// without them return every matching row.
		if (checkMetaFieldTable(dataEntityType, statusField)) {
			// 状态为审核
			qFilters.add(new QFilter(statusField, "=", "C"));
		}
		if (StringUtils.isNotEmpty(enableField) && checkMetaFieldTable(dataEntityType, enableField)) {
			// 数据有效
			qFilters.add(new QFilter("enable", "=", "1"));
		}
		// The selected fields are id, the number field and, when mapped, the name field, which is
		// what checkReplaceInfos later compares.
		queryFields.append("id,").append(numberField);
		if (StringUtils.isNotEmpty(nameField) && checkMetaFieldTable(dataEntityType, nameField)) {
			queryFields.append(",").append(nameField);
			numQFilter.or(new QFilter(nameField, "in", dataInfos));
		} else {
			// The name is cleared when the entity has no name column, so it is neither selected
			// nor matched.
			nameField = "";
		}
		QFilter baseDataFilter = BaseDataServiceHelper
				.getBaseDataFilter(entityNumber, orgId);
		if (baseDataFilter != null) {
			// 查询是否需要基础资料面板中设置的号码多组织形态的基础过滤条件
			qFilters.add(baseDataFilter);
		}
		DynamicObjectCollection datas = null;
		try {
			datas = QueryServiceHelper.query(entityNumber, queryFields.toString(),
					qFilters.toArray(new QFilter[0]));
		}catch (Exception e) {
			if (errorReplaceEntityMap != null) {
				String errorMessage = buildErrorInfo(dataEntityType, e, entityName);
				errorReplaceEntityMap.put(entityNumber, errorMessage);
			}
			logger.error(e.getMessage());
		}
		return datas;
	}

	/**
	 * 校验替代号数据-并写入工艺路线替代号数据
	 *
	 * @param routeData     主实体数据包
	 * @param orgReplaceToDataMap   按组织查询的替代号数据
	 * @param orgToEntiryMap   组织替代号实体
	 * @param errorReplaceEntityMap 错误实体
	 */
	public static String checkReplaceInfos(DynamicObject routeData, Map<Long, List<DynamicObject>> orgReplaceToDataMap,
										   Map<Long, DynamicObject> orgToEntityMap,
											   Map<String, String> errorReplaceEntityMap) {
		DynamicObject createOrg = routeData.getDynamicObject("createorg");
		// A route without a creating org uses 0 as its org key, which matches only maps that hold
		// 0.
		Long orgId = createOrg == null ? 0L : createOrg.getLong("id");
		// 组织下替代号实体
		routeData.getDynamicObject("routereplaceentity");
		// 替代号辅助属性：替代号字符串
		String replaceNoNum = routeData.getString("routereplacenum");
		String replaceNoName = routeData.getString("routereplacename");
		DynamicObject replaceNo = routeData.getDynamicObject("routereplace");
		// 替代号辅助属性：替代号主键ID
		long replaceNoNewID = routeData.getLong("routereplaceid");

		// There is nothing to validate when neither a number nor a name was entered.
		if (StringUtils.isEmpty(replaceNoNum) && StringUtils.isEmpty(replaceNoName)) {
			return "";
		}
		DynamicObject replaceEntityDO = orgToEntityMap.get(orgId);

		String replaceEntity = replaceEntityDO != null ? replaceEntityDO.getString("id") : "";
		String replaceObjName = "";
		if (replaceEntityDO != null) {
			replaceObjName = replaceEntityDO.getString("name");
		}
		// An earlier metadata error recorded under this org's entity id is reported instead of a
		// lookup.
		String typeErrorInfo = errorReplaceEntityMap.get(replaceEntity);
		if (StringUtils.isNotEmpty(typeErrorInfo)) {
			return String.format(ResManager.loadKDString("替代号实体%1$s,%2$s",
					"ProcessRouteReplaceInfoUtils_1", "bd-mpdm-common"), replaceObjName, typeErrorInfo);
		}
		if (replaceNoNewID <= 0 && StringUtils.isNotEmpty(replaceNoNum)
				&& StringUtils.isNotEmpty(replaceNoName) && replaceNo != null) {
			// 当前ID不存在, Number和Name都存在值，同时老ID存在，以老ID为准，填充数据
			setRouteReplaceOldData(routeData, replaceNo);
			return "";
		}

		// 当前组织下的替代号数据
		List<DynamicObject> replaceDatas = orgReplaceToDataMap.get(orgId);
		if (replaceDatas != null && !replaceDatas.isEmpty()){
			String numberField = "number";
			String nameField = "name";
			// replaceEntityDO is non-null here when the data map came from queryReplaceNoInfo,
			// which loads data only for orgs with a resolved entity.
			String modelType = replaceEntityDO.getString("modeltype");
			if ("BillFormModel".equals(modelType)) {
				numberField = "billno";
				nameField = "";
			}
			DynamicObject numReplaceInfo = null;
			DynamicObject idReplaceInfo = null;
			DynamicObject nameReplaceInfo = null;
			for (DynamicObject replaceInfo: replaceDatas){
				replaceInfo.getLong("id");
				String replaceNumber =  StringUtils.isNotEmpty(numberField) ? replaceInfo.getString(numberField) :
						"";
				String replaceName =  StringUtils.isNotEmpty(nameField) ? replaceInfo.getString(nameField) :
						"";
				// Within a row the number match is tried first, and across rows the last matching
				// row is kept for each of number and name. Example: number "R01" and name "Alt"
				// against rows R01/Other and R02/Alt keep the first row as the number match and
				// the second as the name match.
				if (StringUtils.isNotEmpty(replaceNoNum) && replaceNoNum.equals(replaceNumber)){
					numReplaceInfo = replaceInfo;
				}else if (StringUtils.isNotEmpty(replaceNoName) && replaceNoName.equals(replaceName)){
					nameReplaceInfo = replaceInfo;
				}
			}
			// writeReplaceNoInfo prefers the number match, so in that example row R01 is written.
			boolean existData = writeReplaceNoInfo(routeData, numberField, nameField, replaceEntity, numReplaceInfo, idReplaceInfo,
							nameReplaceInfo);
			if (!existData){
				String errorTips = buildErrorTips(replaceNoNum, replaceNoName, replaceNoNewID);
				return String.format(ResManager.loadKDString("替代号实体%1$s中%2$s的数据不存在，请修改。",
						"ProcessRouteReplaceInfoUtils_5", "bd-mpdm-common"), replaceObjName, errorTips);
			}
		}else{
			// No records were loaded for this org, so the entered number or name is reported as
			// missing.
			String errorTips = buildErrorTips(replaceNoNum, replaceNoName, replaceNoNewID);
			return String.format(ResManager.loadKDString("替代号实体%1$s中%2$s的数据不存在，请修改。",
					"ProcessRouteReplaceInfoUtils_5", "bd-mpdm-common"), replaceObjName, errorTips);
		}
		return "";
	}

	/**
	 * 将查询后的数据写入BOM明细中
	 */
	private static boolean writeReplaceNoInfo(DynamicObject routeData, String numberField, String nameField,
											String replaceEntity, DynamicObject numReplaceInfo, DynamicObject idReplaceInfo,
											DynamicObject nameReplaceInfo) {
		boolean existData = false;
		// Writes the entity id and the matched PK back to the route. The routereplace reference is
		// set only for the default mpdm_routereplace entity and cleared for others, where
		// routereplaceid alone carries the PK. A number match fills in the name, and a name match
		// fills in the number.
		if (numReplaceInfo != null) {
			long dataPk = numReplaceInfo.getLong("id");
			String replaceNumber = StringUtils.isNotEmpty(numberField)
					? numReplaceInfo.getString(numberField) : "";
			String replaceName = StringUtils.isNotEmpty(nameField) ? numReplaceInfo.getString(nameField)
					: "";
			routeData.set("routereplaceentity", replaceEntity);
			routeData.set("routereplaceentity_id", replaceEntity);
			if (StringUtils.isNotEmpty(replaceEntity) && MPDM_ROUTEREPLACE.equals(replaceEntity)) {
				routeData.set("routereplace", dataPk);
				routeData.set("routereplace_id", dataPk);
			} else {
				routeData.set("routereplace", null);
			}
			routeData.set("routereplaceid", dataPk);
			routeData.set("routereplacename", replaceName);
			existData = true;
		} else if (nameReplaceInfo != null) {
			long dataPk = nameReplaceInfo.getLong("id");
			String replaceNumber = StringUtils.isNotEmpty(numberField)
					? nameReplaceInfo.getString(numberField) : "";
			String replaceName = StringUtils.isNotEmpty(nameField) ? nameReplaceInfo.getString(nameField)
					: "";
			routeData.set("routereplaceentity", replaceEntity);
			routeData.set("routereplaceentity_id", replaceEntity);
			if (StringUtils.isNotEmpty(replaceEntity) && MPDM_ROUTEREPLACE.equals(replaceEntity)) {
				routeData.set("routereplace", dataPk);
				routeData.set("routereplace_id", dataPk);
			} else {
				routeData.set("routereplace", null);
			}
			routeData.set("routereplaceid", dataPk);
			routeData.set("routereplacenum", replaceNumber);
			existData = true;
		}
		return existData;
	}

	/**
	 * Names only the first non-empty of number, name and positive ID; with none it returns an
	 * empty string.
	 */
	private static String buildErrorTips(String replaceNoNum, String replaceNoName, long replaceNoNewID) {
		StringBuilder errorBuilder = new StringBuilder();
		if (StringUtils.isNotEmpty(replaceNoNum)) {
			errorBuilder.append(String.format(ResManager.loadKDString("编码%1$s",
					"ProcessRouteReplaceInfoUtils_2", "bd-mpdm-common"), replaceNoNum));
		} else if (StringUtils.isNotEmpty(replaceNoName)) {
			errorBuilder.append(String.format(ResManager.loadKDString("名称%1$s",
					"ProcessRouteReplaceInfoUtils_3", "bd-mpdm-common"), replaceNoName));
		} else if (replaceNoNewID > 0) {
			errorBuilder.append(String.format(ResManager.loadKDString("ID%1$s",
					"ProcessRouteReplaceInfoUtils_4", "bd-mpdm-common"), replaceNoNewID));
		}
		return errorBuilder.toString();
	}

	/**
	 * Copies id, number and name from the existing routereplace reference and sets the entity to
	 * mpdm_routereplace, so the reference wins over typed values when no new ID is set.
	 */
	private static void setRouteReplaceOldData(DynamicObject route, DynamicObject replaceNo) {
		long replacePk = replaceNo.getLong("id");
		String replaceNumber = replaceNo.getString("number");
		String replaceName = replaceNo.getString("name");
		route.set("routereplaceentity", MPDM_ROUTE_REPLACENO);
		route.set("routereplaceid", replacePk);
		route.set("routereplacenum", replaceNumber);
		route.set("routereplacename", replaceName);
	}

	private static String buildErrorInfo(IDataEntityType dataEntityType, Exception e, String entityName) {
		String alias = dataEntityType.getAlias();
		String message = e.getMessage();
		// A missing table is recognized by the database's "relation ... does not exist" text for
		// the entity's table alias; any other failure gets a generic message.
		String tableNotExist = String.format("ERROR: relation \"%1$s\" does not exist", alias);
		String errorMessage = "";
		if (message != null && message.contains(tableNotExist)) {
			errorMessage = String.format(ResManager.loadKDString("%1$s的表%2$s不存在。",
					"ProcessRouteReplaceInfoUtils_7", "bd-mpdm-common"), entityName, alias);
		} else {
			errorMessage = String.format(ResManager.loadKDString("%1$s查询错误，请联系系统管理员。",
					"ProcessRouteReplaceInfoUtils_8", "bd-mpdm-common"), entityName);
		}
		return errorMessage;
	}

	/**
	 * True only when the property exists and has a non-empty alias, which means it is mapped to a
	 * database column.
	 */
	public static boolean checkMetaFieldTable(IDataEntityType dataEntityType, String numberField) {
		DataEntityPropertyCollection properties = dataEntityType.getProperties();
		IDataEntityProperty property = properties.get(numberField);
		String alias = "";
		if (property != null) {
			alias = property.getAlias();
		}
		if (StringUtils.isNotEmpty(alias)) {
			return true;
		}
		return false;
	}

	private static String getLocalValueName(IDataEntityType dataEntityType, String numberField) {
		DataEntityPropertyCollection properties = dataEntityType.getProperties();
		// Falls back to the raw field name when the property or its display name is missing.
		String localeValue = numberField;
		if (properties.containsKey(numberField)) {
			LocaleString displayName = properties.get(numberField).getDisplayName();
			if (displayName != null){
				localeValue = displayName.getLocaleValue();
			}
		}
		return localeValue;
	}

	/**
	 * 获取实体类型
	 */
	public static IDataEntityType getDataEntityType(String entity) {
		// When the metadata cache has no type, one is taken from a newly built object of the
		// entity. The result is null if both fail.
		IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entity);
		if (dataEntityType == null) {
			DynamicObject dynamicObj = BusinessDataServiceHelper.newDynamicObject(entity);
			if (dynamicObj != null) {
				dataEntityType = dynamicObj.getDataEntityType();
			}
		}
		return dataEntityType;
	}

	private static String checkMetaTable(String entityName, IDataEntityType dataEntityType) {
		String tableName = "";
		if (dataEntityType != null) {
			tableName = dataEntityType.getAlias();
		}
		// A null type and an empty alias both count as having no table.
		if (StringUtils.isEmpty(tableName)) {
			return String.format(ResManager.loadKDString("实体%1$s中不存在数据表。",
					"ProcessRouteReplaceInfoUtils_9", "bd-mpdm-common"), entityName);
		}
		return "";
	}

	private static String getParamSetProps() {
		StringBuilder builder = new StringBuilder();
		// Produces "id,org,mulorg,number,value".
		builder.append("id,").append("org").append(",").append("mulorg").append(",")
				.append("number").append(",").append("value");
		return builder.toString();
	}
}
