/*
 * Loads rows of a source bill and turns each row into a map keyed by target field, ready for use
 * as formula context. Both loadData overloads look up the match rule for the sourBill and tarBill
 * pair and build a FormulaAwareMapper from it. They then query only the source fields that mapper
 * needs, read the rows into maps and apply the mapper's rules. The bill names must be set, through
 * the constructor or the setters, before loadData is called. Only the entry-id overload reads
 * sourEntry, and tarEntry is not read anywhere in this file.
 */
package kd.bd.mpdm.common.directdel.fieldmapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bd.mpdm.common.directdel.helper.DirectDelMatchRuleHelper;
import kd.bd.mpdm.common.directdel.helper.FieldMapperFetchDataHelper;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description æ‹“å±•æ•°æ®åŠ è½½ ï¼ŒåŠ è½½çš„æ•°æ®ç»è¿‡ æºå­—æ®µ->æ‹“å±•å­—æ®µ->å…¬å¼ä¸Šä¸‹æ–‡çš„æ˜ å°„ã€‚ è¿”å›å€¼ Mapç»“æ„çš„å…¬å¼ä¸Šä¸‹æ–‡
 *
 */
public class EnhancedDataLoader {


    /**
     * Used both as the entity that is queried and as the suffix of the query name "query" +
     * sourBill.
     */
    private String sourBill;
    private String sourEntry;
    private String tarBill;
    private String tarEntry;


    public String getSourBill() {
        return sourBill;
    }

    public void setSourBill(String sourBill) {
        this.sourBill = sourBill;
    }

    public String getSourEntry() {
        return sourEntry;
    }

    public void setSourEntry(String sourEntry) {
        this.sourEntry = sourEntry;
    }

    public String getTarBill() {
        return tarBill;
    }

    public void setTarBill(String tarBill) {
        this.tarBill = tarBill;
    }

    public String getTarEntry() {
        return tarEntry;
    }

    public void setTarEntry(String tarEntry) {
        this.tarEntry = tarEntry;
    }

    public EnhancedDataLoader() {
    }

    public EnhancedDataLoader(String sourBill, String sourEntry, String tarBill, String tarEntry) {
        this.sourBill = sourBill;
        this.sourEntry = sourEntry;
        this.tarBill = tarBill;
        this.tarEntry = tarEntry;
    }

    /**
     * åŠ è½½æ•°æ®
     */
    public List<Map<String, Object>> loadData(Set<Object> entryIds) {


        // åŠ è½½è§„åˆ™ å¹¶ç»Ÿè®¡éœ€è¦æŸ¥è¯¢çš„åŸå­—æ®µ
        DynamicObject matchRule = DirectDelMatchRuleHelper.getMatchRule(sourBill, tarBill);

        // The mapper decides which source columns are queried and how each fetched row becomes a
        // target map.
        FormulaAwareMapper formulaAwareMapper = DirectDelMatchRuleHelper.buildFormulaMapperByRule(matchRule);

        // æ„å»ºæŸ¥è¯¢è¿‡æ»¤æ¡ä»¶
        QFilter qFilter = DirectDelMatchRuleHelper.getQFiliter(sourBill, sourEntry, entryIds);

        // è·å–éœ€è¦æŸ¥è¯¢çš„å­—æ®µ
        Set<String> allSourceFields = formulaAwareMapper.getAllSourceFields();

        // æŸ¥è¯¢æ•°æ®
        StringJoiner selectproperties = new StringJoiner(",");
        // Joins the field names with commas, so {a, b} becomes "a,b". The order follows the
        // mapper's HashSet, so column order is not fixed.
        allSourceFields.forEach(selectproperties::add);
        // Try-with-resources closes the DataSet even when fetching or mapping throws.
        try (DataSet ds = QueryServiceHelper.queryDataSet("query" + sourBill, sourBill, selectproperties.toString(), qFilter.toArray(), "", -1)) {
            // The same field set is passed here, so row maps are keyed by the source names that
            // the DIRECT rules and formulas look up.
            List<Map<String, Object>> rawData = FieldMapperFetchDataHelper.fetchData(ds, allSourceFields);
            // åº”ç”¨å…¬å¼æ˜ å°„
            List<Map<String, Object>> res = new ArrayList<>(16);
            // applyRules appends one mapped map per raw row, so res ends with exactly as many
            // entries as rawData.
            formulaAwareMapper.applyRules(res, rawData);
            return res;
        }
    }


    /**
     * åŠ è½½æ•°æ®
     */
    public List<Map<String, Object>> loadData(List<QFilter> qfilters) {


        // åŠ è½½è§„åˆ™ å¹¶ç»Ÿè®¡éœ€è¦æŸ¥è¯¢çš„åŸå­—æ®µ
        DynamicObject matchRule = DirectDelMatchRuleHelper.getMatchRule(sourBill, tarBill);

        // Unlike the entry-id overload, no filter is built here and sourEntry is not used, so the
        // caller's filters alone decide which rows are read.
        FormulaAwareMapper formulaAwareMapper = DirectDelMatchRuleHelper.buildFormulaMapperByRule(matchRule);

        // è·å–éœ€è¦æŸ¥è¯¢çš„å­—æ®µ
        Set<String> allSourceFields = formulaAwareMapper.getAllSourceFields();

        // æŸ¥è¯¢æ•°æ®
        StringJoiner selectproperties = new StringJoiner(",");
        allSourceFields.forEach(selectproperties::add);
        // The caller's filters are passed through unchanged, converted to the array form the query
        // expects.
        try (DataSet ds = QueryServiceHelper.queryDataSet("query" + sourBill, sourBill, selectproperties.toString(), qfilters.toArray(new QFilter[0]), "", -1)) {
            List<Map<String, Object>> rawData = FieldMapperFetchDataHelper.fetchData(ds, allSourceFields);
            // åº”ç”¨å…¬å¼æ˜ å°„
            List<Map<String, Object>> res = new ArrayList<>(16);
            formulaAwareMapper.applyRules(res, rawData);
            return res;
        }
    }
}
