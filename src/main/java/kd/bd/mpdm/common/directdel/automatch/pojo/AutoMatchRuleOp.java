/*
 * Compiles a matching rule into the lookup data the matcher needs. The constructor walks the
 * rule's column maps and records, per column, the target-to-source field mapping and the fields to
 * load on each side. These include fields named inside expressions and the header and entry ids.
 * It also builds an AutoMatchRuleFieldMaping flagged by whether the source field refers to track
 * number, project or WBS base data. It then queries the manufacturing strategy configuration for
 * the material and requirement-type field of each bill. Everything is built once in the
 * constructor.
 */
package kd.bd.mpdm.common.directdel.automatch.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bd.mpdm.common.constants.DirectDevMatchConst;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

public class AutoMatchRuleOp {
    public static final Pattern REQ_FIELD_SELECTOR = Pattern.compile("@consigneeData\\.#");
    public static final Pattern PRO_FIELD_SELECTOR = Pattern.compile("@shipperData\\.#");

    /**
     * Hidden no-argument constructor, so instances are only built from a rule.
     */
    private AutoMatchRuleOp() {

    }

    /**
     * Keyed by target field. A second column with the same target field overwrites the stored
     * source field, yet still adds its own AutoMatchRuleFieldMaping.
     */
    private Map<String, String> billmapping = new HashMap<>(16);
    private Set<String> tarBillProperties = new HashSet<>(16);
    private Set<String> souBillProperties = new HashSet<>(16);
    private List<AutoMatchRuleFieldMaping> autoMatchRuleFieldMapings = new ArrayList<>(4);

    private String souEntry;
    private String tarEntry;

    /**
     * These four stay empty when no enabled configuration row names a field for that bill.
     */
    private String sMaterialField="";//源单物料字段
    private String sRequireTypeField="";//源单需求类型字段
    private String tMaterialField="";//目标单物料字段
    private String tRequireTypeField="";//目标单需求类型字段

    public AutoMatchRuleOp(DynamicObject rule, String souEntry, String tarEntry) {
        this.souEntry = souEntry;
        this.tarEntry = tarEntry;
        DynamicObjectCollection colmaps = rule.getDynamicObjectCollection("colsmap");
        // 源单
        String souBill = (String) rule.getDynamicObject("shippingobj").getPkValue();
        // Source-bill metadata, used only to classify source fields by their base-data type.
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(souBill);
        Map<String, IDataEntityProperty> allFields = entityType.getAllFields();
        for (DynamicObject colmap : colmaps) {
            String souBillField = colmap.getString("shippingobjcol");
            String tarBillField = colmap.getString("consigneeobjcol");
            String exprStr = colmap.getString("calexpr_tag");

            // 目标单字段到源单
            billmapping.put(tarBillField, souBillField);
            souBillProperties.add(souBillField);
            tarBillProperties.add(tarBillField);
            // 解析表达式
            AutoMatchRuleFieldMaping autoMatchRuleFieldMaping = new AutoMatchRuleFieldMaping(souBillField, tarBillField, exprStr);

            //取出这三个字段，用于能不能更新可用量的判断使用。存货默认匹配
            if (!souBillField.endsWith(".id")) {
                // Only the last path segment is looked up, so "entry.project" looks up "project".
                // A segment missing from allFields yields null and sets no flag.
                String[] splits = souBillField.split("\\.");
                IDataEntityProperty property = allFields.get(splits[splits.length - 1]);
                if (property instanceof BasedataProp) {
                    BasedataProp basedataProp = (BasedataProp) property;
                    if (basedataProp.getBaseEntityId().equals("bd_tracknumber")) {
                        autoMatchRuleFieldMaping.setTracknumberField(true);
                    } else if (basedataProp.getBaseEntityId().equals("bd_project")) {
                        autoMatchRuleFieldMaping.setProjectField(true);
                    } else if (basedataProp.getBaseEntityId().equals("bd_wbs")) {
                        autoMatchRuleFieldMaping.setWBSField(true);
                    }
                }
            }
            autoMatchRuleFieldMapings.add(autoMatchRuleFieldMaping);
            // Fields named in the expression are added so they are loaded and the expression can
            // read them.
            if (StringUtils.isNotEmpty(exprStr)) {
                initExprFields(exprStr, REQ_FIELD_SELECTOR, tarBillProperties);
                initExprFields(exprStr, PRO_FIELD_SELECTOR, souBillProperties);
            }
        }
        // Both ids are always requested, so every loaded row can be traced back to its header and
        // entry.
        souBillProperties.add("id");
        souBillProperties.add(souEntry + ".id");

        tarBillProperties.add("id");
        tarBillProperties.add(tarEntry + ".id");

        initDimFields(rule);
    }

    private void initExprFields(String exprStr, Pattern FieldSelector, Set<String> billExprProperties) {
        Matcher m = FieldSelector.matcher(exprStr);
        while (m.find()) {
            StringBuilder field = new StringBuilder();
            int pos = m.end();
            while (pos < exprStr.length()) {
                char c = exprStr.charAt(pos++);
                //  字段名由字母、数字、下划线和点组成
                if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.')) {
                    break;
                }
                field.append(c);
            }
            String fieldStr = field.toString();
            if (!StringUtils.isNotEmpty(fieldStr)) {
                continue;
            }
            if (DirectDevMatchConst.EXPR_CONST_FIELDS.contains(fieldStr)) {
                // 表达式常量字段略过
                continue;
            }
            billExprProperties.add(fieldStr);
        }
    }

    /**
     * 将物料、需求类型存放到对应属性
     */
    private void initDimFields(DynamicObject rule) {
        // 源单
        String souBill = (String) rule.getDynamicObject("shippingobj").getPkValue();
        // 目标单
        String tBill = (String) rule.getDynamicObject("consigneeobj").getPkValue();
        // 查询制造业策略配置
        QFilter qFilter = new QFilter("enable", "=", "1");
        // Only enabled rows with status "C" are read, limited to the two bills and the two
        // dimension ids handled in the loop below.
        qFilter.and("status", "=", "C");
        qFilter.and("entryentity.billentity", "in", new String[]{souBill, tBill});
        qFilter.and("entryentity.subentryentity.dimension", "in", new Long[] {2071880066375110656L, 1297144450560277504L});
        DynamicObjectCollection manuStrConfigs = QueryServiceHelper.query("bd_manustrconfig",
                "entryentity.billentity,entryentity.subentryentity.dimension,entryentity.subentryentity.field",qFilter.toArray());
        // The first dimension id fills the requirement-type fields and the second fills the
        // material fields. When several rows hit the same bill and dimension, the last one read
        // wins. When both bills are the same, only the source field is filled, because the source
        // check runs first.
        for (DynamicObject manuStrConfig: manuStrConfigs) {
            Long dimension = manuStrConfig.getLong("entryentity.subentryentity.dimension");
            String billentity = manuStrConfig.getString("entryentity.billentity");
            if(dimension.equals(2071880066375110656L)){
                if(billentity.equals(souBill)){
                    sRequireTypeField= manuStrConfig.getString("entryentity.subentryentity.field");
                }else if (billentity.equals(tBill)){
                    tRequireTypeField= manuStrConfig.getString("entryentity.subentryentity.field");
                }
            }else if (dimension.equals(1297144450560277504L)){
                if(billentity.equals(souBill)){
                    sMaterialField= manuStrConfig.getString("entryentity.subentryentity.field");
                }else if (billentity.equals(tBill)){
                    tMaterialField= manuStrConfig.getString("entryentity.subentryentity.field");
                }
            }
        }
    }

    /**
     * These getters return the live collections, so changes a caller makes to them alter this
     * rule.
     */
    public Map<String, String> getBillmapping() {
        return billmapping;
    }

    public void setBillmapping(Map<String, String> billmapping) {
        this.billmapping = billmapping;
    }

    public Set<String> getTarBillProperties() {
        return tarBillProperties;
    }

    public void setTarBillProperties(Set<String> tarBillProperties) {
        this.tarBillProperties = tarBillProperties;
    }

    public Set<String> getSouBillProperties() {
        return souBillProperties;
    }

    public void setSouBillProperties(Set<String> souBillProperties) {
        this.souBillProperties = souBillProperties;
    }

    public String getSouEntry() {
        return souEntry;
    }

    public void setSouEntry(String souEntry) {
        this.souEntry = souEntry;
    }

    public String getTarEntry() {
        return tarEntry;
    }

    public void setTarEntry(String tarEntry) {
        this.tarEntry = tarEntry;
    }
    public String getsRequireTypeField() {
        return sRequireTypeField;
    }

    public String getsMaterialField() {
        return sMaterialField;
    }

    public List<AutoMatchRuleFieldMaping> getAutoMatchRuleFieldMapings() {
        return autoMatchRuleFieldMapings;
    }

    public String gettMaterialField() {
        return tMaterialField;
    }

    public String gettRequireTypeField() {
        return tRequireTypeField;
    }
}
