/*
 * Turns direct-delivery field-transfer rule records into query filters and field mappers.
 * getMatchRule finds the transfer rule for a source and target bill pair. buildFormulaMapperByRule
 * reads that rule's entries and registers each one on a FormulaAwareMapper as a direct field copy,
 * a formula or a constant. getQFiliter limits a query on the source bill to the given entry IDs.
 */
package kd.bd.mpdm.common.directdel.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bd.mpdm.common.directdel.fieldmapping.FieldRule;
import kd.bd.mpdm.common.directdel.fieldmapping.FormulaAwareMapper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class DirectDelMatchRuleHelper {
    /**
     * Looks up the "mrp_billfieldtransfer" record whose srcbill and destbill match the given bill
     * pair.
     */
    public static DynamicObject getMatchRule(Object sourBill, Object tarBill) {
        QFilter qFilter = new QFilter("srcbill", "=", sourBill);
        qFilter.and(new QFilter("destbill", "=", tarBill));
        return BusinessDataServiceHelper.loadSingle("mrp_billfieldtransfer", qFilter.toArray());
    }

    /**
     * The srcbill primary key is cast to String, so the source bill must be keyed by its entity
     * number; the mapper and the metadata used to resolve fields are both built from it.
     */
    public static FormulaAwareMapper buildFormulaMapperByRule(DynamicObject rule) {
        Object srcBill = rule.getDynamicObject("srcbill").getPkValue();
        FormulaAwareMapper formulaAwareMapper = new FormulaAwareMapper((String) srcBill);
        MainEntityType meta = MetadataServiceHelper.getDataEntityType((String) srcBill);
        DynamicObjectCollection entryEntity = rule.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entryEntity) {
            String convertType = entry.getString("converttype");
            String destFieldFlag = entry.getString("destfieldflag");
            String sourceFieldFlag = entry.getString("sourcefieldflag");
            String calculateExc = entry.getString("calculateexc_tag");
            // Convert type "0" copies a source field to the target field unchanged.
            if (StringUtils.equals("0", convertType)) {  //一致性
                formulaAwareMapper.addRule(new FieldRule(destFieldFlag, sourceFieldFlag, meta));
            } else if (StringUtils.equals("1", convertType)) {  //公式
                // Formula and constant entries keep their expression as a JSON-serialized
                // CRCondition in calculateexc_tag.
                CRCondition formula = SerializationUtils.fromJsonString(calculateExc, CRCondition.class);
                String expression = formula.getExpression();
                formulaAwareMapper.addRule(new FieldRule(destFieldFlag, expression, new HashSet<>(16), meta));
            } else if (StringUtils.equals("3", convertType)) {  //常量
                // Constant rules are keyed by the last segment of the target path only, for
                // example "entryentity.qty" becomes "qty".
                String targetField = FieldMapperFetchDataHelper.getRealTargetField(destFieldFlag);
                CRCondition formula = SerializationUtils.fromJsonString(calculateExc, CRCondition.class);
                String expression = formula.getExpression();
                // Expressions that isNumeric accepts are stored as Long values, and all others as
                // the raw string.
                if(StringUtils.isNumeric(expression)){
                    formulaAwareMapper.addConstRule(targetField,Long.valueOf(expression));
                }else{
                    formulaAwareMapper.addConstRule(targetField,expression);
                }
            } else {
                // Any convert type other than "0", "1" or "3" stops the whole build with a
                // business exception.
                throw new KDBizException(ResManager.loadKDString("请检查所对应的实体字段映射配置，暂不支持该种类型的解析。", "DirectDelMatchRuleHelper_0", "bd-mpdm-formplugin"));
            }

        }
        return formulaAwareMapper;
    }

    public static QFilter getQFiliter(String sourBill, String sourceEntry, Set<Object> entryIds) {
        QFilter qFilter = new QFilter(sourceEntry + ".id", "in", entryIds);
        // Process report bills get an extra condition on matertype3 of the
        // sumentry.subentryentity1 sub-entry.
        if (StringUtils.equals(sourBill, "sfc_processreportbill")) {
            qFilter.and("sumentry.subentryentity1.matertype3", "=", "C");
        }
        return qFilter;
    }
}
