package kd.bd.mpdm.common.mftreport;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/*
 * QFilter过滤条件辅助工具
 */
public class ReportMaterialFilterUtils {

	/**
	 * Builds a range or set filter on queryField from the selected start rows and an optional end
	 * row; returns null when froms is empty and to is null.
	 */
	public static QFilter getDynamicObjectFromToFilter(DynamicObjectCollection froms, DynamicObject to, String queryField, String type) {
		QFilter bfilter = null;
		Set<Object> idSet = new HashSet<>(16);
		String querynumber = "number";		
		if(froms != null && !froms.isEmpty()) {
			froms.forEach(dynamicObject -> {
				idSet.add(dynamicObject.getLong("masterid.id"));
			});
			// Several distinct master ids give an "in" filter at once and to is ignored; rows
			// sharing one master id collapse into a single lower bound.
			if (idSet.size() != 1) {
				return new QFilter(queryField, "in", idSet);
			}
			DynamicObject from = froms.get(0);
			// Type "1" compares against the master record's number, any other type against the
			// row's own number.
			if ("1".equals(type)) {
				bfilter = new QFilter(queryField, ">=", from.getDynamicObject("masterid").get(querynumber));
			} else {
				bfilter = new QFilter(queryField, ">=", from.get(querynumber));
			}
		}
		
		if(to != null) {
			if ("1".equals(type)) {
				QFilter toFilter = new QFilter(queryField, "<=", to.getDynamicObject("masterid").get(querynumber));
				bfilter = bfilter == null? toFilter: bfilter.and(toFilter);
			} else {
				QFilter toFilter = new QFilter(queryField, "<=", to.get(querynumber));
				bfilter = bfilter == null? toFilter: bfilter.and(toFilter);
			}
		}
		
		return bfilter;
	}
	
	
	
}
