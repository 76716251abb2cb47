/*
 * Rebuilds the summary entry of a bill open in a data model by grouping its tar_entry rows on
 * dimension fields and totalling two quantities per group. The constructor loads the
 * mrp_billfieldtransfer record whose source and destination are both the model's own entity and
 * that is flagged as a match dimension. From that record's rules it keeps the last segment of each
 * source path as a dimension and as the entry field for that target. loadData groups tar_entry by
 * those dimension values, sums tar_usebaseqty and tar_confirmbaseqty, clears sum_entry and writes
 * one row per group. If no record is found, sumDimision and mapping stay null and loadData only
 * clears sum_entry.
 */
package kd.bd.mpdm.common.directdel.fieldmapping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bd.mpdm.common.directdel.automatch.pojo.SummaryOp;
import kd.bd.mpdm.common.directdel.helper.DirectDelMatchRuleHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Desc
 * 定义载入量方法 用于加载匹配模型全部数据
 *
 */
public class SummaryDataLoader {
    private IDataModel model;
    /**
     * Dimension entry-field names in rule order; they form each entry's grouping key.
     */
    private List<String> sumDimision;
    /**
     * Maps each rule's target field to the entry field whose value fills it on a new summary row.
     */
    private Map<String,String> mapping;


    public SummaryDataLoader(IDataModel model) {
        this.model = model;
        // The model's own entity name is used as both source and destination bill in the lookup.
        String name = model.getDataEntity(true).getDataEntityType().getName();
        QFilter qf = new QFilter("srcbill","=",name);
        qf.and("destbill","=",name);
        qf.and("ismatchdim","=", Boolean.TRUE);
        // 查询汇总维度 初始化成员变量相关数据。
        DynamicObject mapping = BusinessDataServiceHelper.loadSingle("mrp_billfieldtransfer", qf.toArray());
        // Returning early leaves sumDimision and mapping null, which loadData treats as having no
        // dimensions.
        if(Objects.isNull(mapping)){
            return ;
        }
        // 构建 维度规则映射 字段维度与普通字段规则归属于同一个规则
        FormulaAwareMapper formulaAwareMapper = DirectDelMatchRuleHelper.buildFormulaMapperByRule(mapping);
        Map<String, FieldRule> rules = formulaAwareMapper.getRules();
        this.sumDimision = new ArrayList<>(16);
        this.mapping = new LinkedHashMap<>(16);
        for (Map.Entry<String, FieldRule> entrySet : rules.entrySet()) {
            FieldRule value = entrySet.getValue();
            String sourceField = value.getSourceField();
            // A rule with a blank source field aborts construction.
            if(StringUtils.isBlank(sourceField)){
                throw new KDBizException("error formula");
            }
            // Keeps the last dot-separated segment, so "a.b.c" becomes "c" and a path without dots
            // stays whole.
            String [] split = sourceField.split("\\.");
            sumDimision.add(split[split.length-1]);
            this.mapping.put(value.getTargetField(),split[split.length-1]);
        }

    }

    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    public List<String> getSumDimision() {
        return sumDimision;
    }

    public void setSumDimision(List<String> sumDimision) {
        this.sumDimision = sumDimision;
    }

    public Map<String, String> getMapping() {
        return mapping;
    }

    public void setMapping(Map<String, String> mapping) {
        this.mapping = mapping;
    }

    public void loadData(){
        DynamicObject bill = getModel().getDataEntity(true);
        DynamicObjectCollection tarEntrys = bill.getDynamicObjectCollection("tar_entry");
        // Keyed by the map of dimension values; maps compare by content, so entries with equal
        // values in every dimension share one SummaryOp.
        Map<LinkedHashMap,SummaryOp> res = new HashMap<>(16);

        for (DynamicObject tarEntry : tarEntrys) {
            if (Objects.isNull(sumDimision)) {
                break;
            }
            LinkedHashMap<String,Object> dimensionKey = new LinkedHashMap<>(16);
            for (String dimision : sumDimision) {
                Object o = tarEntry.get(dimision);
                // Reference values are reduced to their primary key so that grouping compares ids
                // rather than object instances.
                if(o instanceof DynamicObject){
                    o = ((DynamicObject) o).getPkValue();
                }
                dimensionKey.put(dimision,o);
            }
            SummaryOp summaryOp = res.get(dimensionKey);
            // The first entry of a group supplies its copied properties; later entries in that
            // group only add to the quantities.
            if(Objects.isNull(summaryOp)){
                Map<String,Object> pros = new HashMap<>(16);
                for (Map.Entry<String, String> entryset : mapping.entrySet()) {
                    String value = entryset.getValue();
                    Object o = tarEntry.get(value);
                    if(o instanceof DynamicObject){
                        o = ((DynamicObject) o).getPkValue();
                    }
                    pros.put(entryset.getKey(),o);
                }
                summaryOp = new SummaryOp(BigDecimal.ZERO,BigDecimal.ZERO,pros,dimensionKey);
            }
            res.put(summaryOp.getSummaryDimision(),summaryOp);
            // Running totals per group: two entries with usebase quantities 3 and 5 in one group
            // give 8.
            summaryOp.setTar_usebaseqty(summaryOp.getTar_usebaseqty().add(tarEntry.getBigDecimal("tar_usebaseqty")));
            summaryOp.setTar_confirmbaseqty(summaryOp.getTar_confirmbaseqty().add(tarEntry.getBigDecimal("tar_confirmbaseqty")));

        }

        DynamicObjectCollection sumEntry = bill.getDynamicObjectCollection("sum_entry");
        // Clearing first means repeated calls replace the summary rows instead of appending to
        // them.
        sumEntry.clear();
        int i= 0 ;
        // HashMap iteration order decides the row order, so summary rows need not follow entry
        // order.
        for (Map.Entry<LinkedHashMap, SummaryOp> re : res.entrySet()) {
            SummaryOp value = re.getValue();
            Map<String, Object> properties = value.getProperties();
            // The collection was just cleared, so the new row sits at index i, which setValue then
            // targets.
            sumEntry.addNew();
            for (Map.Entry<String, Object> objectEntry : properties.entrySet()) {
                getModel().setValue(objectEntry.getKey(),objectEntry.getValue(),i);
            }
            // Writes the group totals into the sum fields of row i.
            getModel().setValue("sum_usebaseqty",value.getTar_usebaseqty(),i);
            getModel().setValue("sum_confirmbaseqty",value.getTar_confirmbaseqty(),i);
            i++;
        }
    }
}
