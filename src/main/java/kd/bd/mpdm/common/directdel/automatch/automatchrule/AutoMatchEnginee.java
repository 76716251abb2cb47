/*
 * Matches the delivering-side rows of a direct delivery bill against its receiving-side rows using
 * an auto-match rule, then writes the resulting allocations back into the bill. The constructor
 * reads the bill's sou_entry and tar_entry rows into maps of op objects keyed by entry id; in
 * non-form mode it first generates target rows. loadData must be called afterwards: it queries the
 * source and target documents for the rule's fields, loads config-material and requirement-type
 * isolation data, and pairs rows. It then updates allocated and confirmed quantities and rebuilds
 * allo_entry. The quantity for each source/target pair is kept for getSou2tar2qtyMap; in form mode
 * the bill is saved, otherwise unmatched target rows are dropped.
 */
package kd.bd.mpdm.common.directdel.automatch.automatchrule;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.directdel.automatch.pojo.AlloEntryOp;
import kd.bd.mpdm.common.directdel.automatch.pojo.AutoMatchRuleOp;
import kd.bd.mpdm.common.directdel.automatch.pojo.SouEntryOp;
import kd.bd.mpdm.common.directdel.automatch.pojo.TarEntryOp;
import kd.bd.mpdm.common.directdel.fieldmapping.FormulaAwareMapper;
import kd.bd.mpdm.common.directdel.helper.AutoMatchHelper;
import kd.bd.mpdm.common.directdel.helper.DirectDelMatchRuleHelper;
import kd.bd.mpdm.common.directsend.GenEntryUtils;
import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.input.OrmInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.UnitConvertHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AutoMatchEnginee {
    private static Log logger = LogFactory.getLog(AutoMatchEnginee.class);

    /**
     * The rule taken from the bill's directdelrule field; it is resolved again through
     * AutoMatchHelper.getRealRule before matching.
     */
    private DynamicObject autoMatchRule;
    private String souEntry;
    private String tarEntry;

    private String souBill;
    private String tarBill;

    /**
     * Entry ids of every bill row, including rows with id 0, used as the "in" filters of the
     * source and target document queries.
     */
    private Set<Object> souEntryId;
    private Set<Object> tarEntryId;

    /**
     * Target entry ids that received at least one allocation; outside form mode, target rows not
     * found here are removed from the bill.
     */
    private Set<Object> successed_tarentryPks = new HashSet<>();

    /**
     * Ops keyed by entry id in bill row order; rows with entry id 0 are left out, so they are
     * never queried into or matched.
     */
    private Map<Object, SouEntryOp> souMaps;
    private Map<Object, TarEntryOp> tarMaps;

    private DynamicObject directDelBill;

    /**
     * Source entry id to (target entry id to allocated base quantity), filled only by loadData.
     */
    private Map<Object, Map<Object, BigDecimal>> sou2tar2qtyMap = new HashMap<>(4);

    /**
     * True when driven from an open form: the bill is saved directly and target rows are kept;
     * false generates target rows first and prunes unmatched ones.
     */
    private boolean isForm;

    @Deprecated
    public AutoMatchEnginee(String souEntry, String tarEntry, IFormView view) {
        this(souEntry, tarEntry, view.getModel().getDataEntity(true), true, null);
    }

    /**
     * directdelrule may hold a rule id, loaded from cache as mpdm_dirdelimatch, or an already
     * loaded rule object; the rule's shippingobj and consigneeobj primary keys name the source and
     * target document entities.
     */
    public AutoMatchEnginee(String souEntry, String tarEntry, DynamicObject bill, boolean isForm, List<QFilter> qfilters) {
        this.directDelBill = bill;

        Object autoMatchRuleValue = bill.get("directdelrule");
        if (autoMatchRuleValue instanceof Long) {
            this.autoMatchRule = BusinessDataServiceHelper.loadSingleFromCache(autoMatchRuleValue,"mpdm_dirdelimatch");
        } else if (autoMatchRuleValue instanceof DynamicObject) {
            this.autoMatchRule = (DynamicObject) autoMatchRuleValue;
        }
        this.souBill = (String)autoMatchRule.getDynamicObject("shippingobj").getPkValue();
        this.tarBill = (String)autoMatchRule.getDynamicObject("consigneeobj").getPkValue();
        this.souEntry = souEntry;
        this.tarEntry = tarEntry;
        this.isForm = isForm;

        DynamicObjectCollection souEntrys = bill.getDynamicObjectCollection("sou_entry");
        this.souEntryId = souEntrys.stream().map(t -> t.getLong("sou_entryid")).collect(Collectors.<Object>toSet());
        this.souMaps = new LinkedHashMap<>(16);

        // Each non-zero source row becomes a SouEntryOp that snapshots every property of the row
        // by name, together with its bill id, entry id and required base quantity
        // sou_dirdelbaseqty.
        for (DynamicObject entry : souEntrys) {
            if (Long.valueOf(0L).equals(entry.get("sou_entryid"))) {
                continue;
            }
            Map<String, Object> souEntryProperties = new HashMap<>();
            DynamicObjectType dynamicObjectType = entry.getDynamicObjectType();
            DataEntityPropertyCollection properties = dynamicObjectType.getProperties();
            properties.stream().forEach(t -> souEntryProperties.put(t.getName(), entry.get(t.getName())));
            Object pkValue = entry.getPkValue();
            // A row with primary key 0 gets a freshly generated id written back to the row, so the
            // op and any later allocation can refer to a real key.
            if (Objects.equals(pkValue, Long.valueOf(0L))) {
                // 处理对象子单据行丢了pk值的情况，给id赋值；
                pkValue = ID.genLongId();
                entry.set("id", pkValue);
            }
            souMaps.put(entry.get("sou_entryid"),
                    new SouEntryOp(entry.get("sou_billid"), entry.get("sou_entryid"), pkValue,
                            entry.getBigDecimal("sou_dirdelbaseqty"), souEntryProperties));
        }
        // Must run before tar_entry is read below, so that generated target rows are included in
        // tarEntryId and tarMaps.
        if (!isForm) {
            //当非form才自动生成库存单
            GenEntryUtils.genTargetBillEntry(bill, qfilters, "pom_mftstock", "stockentry");
        }
        DynamicObjectCollection tarEntrys = bill.getDynamicObjectCollection("tar_entry");
        this.tarEntryId = tarEntrys.stream().map(t -> t.getLong("tar_entryid")).collect(Collectors.<Object>toSet());
        this.tarMaps = new LinkedHashMap<>(16);
        for (DynamicObject entry : tarEntrys) {
            if (Long.valueOf(0L).equals(entry.get("tar_entryid"))) {
                continue;
            }
            Map<String, Object> tarEntryProperties = new HashMap<>(16);
            DynamicObjectType dynamicObjectType = entry.getDynamicObjectType();
            DataEntityPropertyCollection properties = dynamicObjectType.getProperties();

            properties.stream().forEach(t -> tarEntryProperties.put(t.getName(), entry.get(t.getName())));
            Object pkValue = entry.getPkValue();
            if (Objects.equals(pkValue, Long.valueOf(0L))) {
                // 处理对象子单据行丢了pk值的情况，给id赋值；
                pkValue = ID.genLongId();
                entry.set("id", pkValue);
            }
            // Target ops carry tar_usebaseqty as the usable base quantity that confirmations may
            // not exceed.
            tarMaps.put(entry.get("tar_entryid"),
                    new TarEntryOp(entry.get("tar_billid"), entry.get("tar_entryid"), entry.getPkValue(),
                            entry.getBigDecimal("tar_usebaseqty"), tarEntryProperties));
        }
    }

    /**
     * Builds a single pass of allocations and fails with a business exception if a referenced
     * document is missing or nothing matches, before any bill field is changed.
     */
    public void loadData() {
        //取自动匹配真实的规则
        DynamicObject rule = AutoMatchHelper.getRealRule(autoMatchRule);
        AutoMatchRuleOp autoMatch = new AutoMatchRuleOp(rule, souEntry, tarEntry);

        // The select list is the rule's source properties, plus the requirement type and material
        // fields when the rule does not already list them, since both are read from every row.
        StringBuilder builder = new StringBuilder(AutoMatchHelper.getSelectProperties(autoMatch.getSouBillProperties()));
        // 添加需求类型和物料基本信息
        if (!autoMatch.getSouBillProperties().contains(autoMatch.getsRequireTypeField())) {
            builder.append(",");
            builder.append(autoMatch.getsRequireTypeField());
        }
        if (!autoMatch.getSouBillProperties().contains(autoMatch.getsMaterialField())) {
            builder.append(",");
            builder.append(autoMatch.getsMaterialField());
        }

        Set<Long> requireTypeids =new HashSet<>(4);
        Set<Long> materialids=new HashSet<>(4);
        try (DataSet ds = QueryServiceHelper.queryDataSet(souBill + souEntry, souBill, builder.toString(), new QFilter[] {new QFilter(souEntry + ".id", "in", souEntryId)}, null, -1)) {
            for (Row d : ds) {
                Long requireTypeid = d.getLong(autoMatch.getsRequireTypeField());
                Long materialmasterid= d.getLong(autoMatch.getsMaterialField());
                requireTypeids.add(requireTypeid);
                materialids.add(materialmasterid);
                Map<String, Object> properties = new HashMap<>(16);
                // Each queried row fills a fresh property map; when the loop reaches the entry id
                // column, the matching op by that id gets the map, material and requirement type,
                // and rows whose id is not in souMaps are ignored. A source op whose properties
                // are never set is reported as a deleted document later.
                for (String souBillProperty : autoMatch.getSouBillProperties()) {
                    if (StringUtils.equals(souBillProperty, "id")) {
                        continue;
                    }
                    if (StringUtils.equals(souBillProperty, souEntry + ".id")) {
                        SouEntryOp souEntryOp = souMaps.get(d.get(souEntry + ".id"));
                        if (Objects.nonNull(souEntryOp)) {
                            souEntryOp.setProperties(properties);
                            souEntryOp.setMaterialid(materialmasterid);
                            souEntryOp.setRequiretypeid(requireTypeid);
                        }
                    } else {
                        properties.put(souBillProperty, d.get(souBillProperty));
                    }
                }
            }
        }

        try (AlgoContext context = Algo.newContext()) {
            StringBuilder tbuillder = new StringBuilder(AutoMatchHelper.getSelectProperties(autoMatch.getTarBillProperties()));
            // 添加需求类型和物料基本信息
            if (!autoMatch.getTarBillProperties().contains(autoMatch.gettRequireTypeField())) {
                tbuillder.append(",");
                tbuillder.append(autoMatch.gettRequireTypeField());
            }
            if (!autoMatch.getTarBillProperties().contains(autoMatch.gettMaterialField())) {
                tbuillder.append(",");
                tbuillder.append(autoMatch.gettMaterialField());
            }
            String selectProperties = tbuillder.toString();
            if (this.tarEntryId == null) {
                return;
            }
            DataSet ds;
            // Large id sets are split into chunks of 3000 ids, each its own ORM input, and merged
            // into one DataSet; for example 7000 ids give three inputs of 3000, 3000 and 1000.
            // Smaller sets use a single query.
            if (this.tarEntryId.size() > 3000) {
                List<Input> inputs = new ArrayList<>(16);
                Lists.partition(Arrays.asList(this.tarEntryId.toArray()), 3000).forEach(tmpEntryIds ->
                        inputs.add(new OrmInput("tarBill+tarEntry", tarBill, selectProperties, new QFilter[] {new QFilter(tarEntry + ".id", "in", tmpEntryIds)})));
                ds = Algo.create("tarBill+tarEntry").createDataSet(inputs.toArray(new Input[0]));
            } else {
                ds = QueryServiceHelper.queryDataSet("tarBill+tarEntry", tarBill, selectProperties, new QFilter[] {new QFilter(tarEntry + ".id", "in", this.tarEntryId)}, null);
            }

            // Same row handling as for the source side, collecting requirement types and materials
            // from both sides into the shared sets.
            for (Row d : ds) {
                Long requireTypeid = d.getLong(autoMatch.gettRequireTypeField());
                Long materialmasterid= d.getLong(autoMatch.gettMaterialField());
                requireTypeids.add(requireTypeid);
                materialids.add(materialmasterid);
                Map<String, Object> properties = new HashMap<>(16);
                for (String tarBillProperty : autoMatch.getTarBillProperties()) {
                    if (StringUtils.equals(tarBillProperty, "id")) {
                        continue;
                    }
                    if (StringUtils.equals(tarBillProperty, tarEntry + ".id")) {
                        TarEntryOp tarEntryOp = tarMaps.get(d.get(tarEntry + ".id"));
                        if (Objects.nonNull(tarEntryOp)) {
                            tarEntryOp.setProperties(properties);
                            tarEntryOp.setMaterialid(materialmasterid);
                            tarEntryOp.setRequiretypeid(requireTypeid);
                        }
                    } else {
                        properties.put(tarBillProperty, d.get(tarBillProperty));
                    }
                }
            }
        }
        // 获取配置类物料的id
        Set<Long> configMaterialids=new HashSet<>(4);
        // Materials from both sides whose configproperties equals "2" are collected and passed to
        // the matcher.
        try (DataSet ds = QueryServiceHelper.queryDataSet("bd_material", "bd_material", "id", new QFilter[]{new QFilter("configproperties", "=", "2").and("id", "in", materialids)}, null, -1);) {
            for (Row row : ds) {
                configMaterialids.add(row.getLong("id"));
            }
        }
        // 缓存需求类型id分配隔离的关系
        Map<Long,Set<Long>> requiretype2IsolationMap=new HashMap<>(4);
        // Each requirement type maps to the set of its invisolation base data ids; the matcher
        // uses these as isolation dimensions.
        Map<Object, DynamicObject> requiretypeDyms = BusinessDataServiceHelper.loadFromCache(requireTypeids.toArray(), "bd_requiretype");
        for (DynamicObject requiretypeDym : requiretypeDyms.values()) {
            Long requiretypeid=requiretypeDym.getLong("id");
            DynamicObjectCollection invisolations = requiretypeDym.getDynamicObjectCollection("invisolation");
            Set<Long> invisolationDims=new HashSet<>(4);
            requiretype2IsolationMap.put(requiretypeid,invisolationDims);
            for (DynamicObject invisolation : invisolations) {
                invisolationDims.add(invisolation.getLong("fbasedataid.id"));
            }
        }

        // 按顺序遍历收货方行
        TreeSet<TarEntryOp> tarEntryOps = new TreeSet<>();
        // Target ops are visited in TargetEntryOp's natural ordering; ops that compare as equal
        // collapse into one TreeSet element.
        tarMaps.entrySet().stream().forEach(t -> tarEntryOps.add(t.getValue()));
        List<AlloEntryOp> alloEntryOps = new ArrayList<>(16);

        // The field transfer rule is the one whose source and destination are both this bill's
        // entity and whose ismatchdim is false; its mapper fills the allocation rows built below.
        String billName = directDelBill.getDataEntityType().getName();
        QFilter qf = new QFilter("srcbill", "=", billName);
        qf.and(new QFilter("destbill", "=", billName));
        qf.and(new QFilter("ismatchdim", "=", false));
        DynamicObject rule1 = BusinessDataServiceHelper.loadSingle("mrp_billfieldtransfer", qf.toArray());

        FormulaAwareMapper formulaAwareMapper = DirectDelMatchRuleHelper.buildFormulaMapperByRule(rule1);
        // Source rows are taken in bill order and each walks the ordered targets, so earlier
        // sources claim target quantity first.
        for (Map.Entry<Object, SouEntryOp> souEntrySet : souMaps.entrySet()) {
            SouEntryOp souEntryOp = souEntrySet.getValue();
            if (Objects.isNull(souEntryOp.getProperties())) {
                throw new KDBizException(
                        String.format(
                                ResManager.loadKDString(
                                        "送货方单据%1$s在系统中不存在或已被删除。",
                                        "AutoMatchEnginee_0",
                                        "bd-mpdm-formplugin",
                                        new Object[0]),
                                souEntryOp.getSouProperties().get("sou_billno")));
            }
            for (TarEntryOp tarEntryOp : tarEntryOps) {
                // 送货方分配数量 < 需求数量
                if (souEntryOp.getSou_allobaseqty().compareTo(souEntryOp.getSou_dirdelbaseqty()) >= 0) {
                    break;
                }
                // Skips a target whose confirmed base quantity already reaches its usable
                // quantity, e.g. usable 5 and confirmed 5.
                if (tarEntryOp.getTar_confirmbaseqty().compareTo(tarEntryOp.getTar_usebaseqty()) >= 0) {
                    continue;
                }
                if (Objects.isNull(tarEntryOp.getProperties())) {
                    throw new KDBizException(
                            String.format(
                                    ResManager.loadKDString(
                                            "收货方单据%1$s在系统中不存在或已被删除。",
                                            "AutoMatchEnginee_1",
                                            "bd-mpdm-formplugin",
                                            new Object[0]),
                                    tarEntryOp.getTarProperties().get("tar_billno")));
                }
                //加入隔离判断
                boolean isMatch = AutoMatchHelper.isMatchNew(autoMatch, souEntryOp, tarEntryOp,configMaterialids, requiretype2IsolationMap);
                if (isMatch) {
                    // 创建分配行
                    AlloEntryOp alloEntryOp = AutoMatchHelper.createAlloEntryOp(souEntryOp, tarEntryOp, formulaAwareMapper);
                    alloEntryOps.add(alloEntryOp);
                    // 组装分配关系
                    Map<Object, BigDecimal> tar2qtyMap = sou2tar2qtyMap.computeIfAbsent(souEntryOp.getSou_EntryId(), k -> new HashMap<>(4));
                    tar2qtyMap.put(tarEntryOp.getTar_EntryId(), alloEntryOp.getAllo_allobaseqty());
                    // 成功定位到的收货方行id，非表单环境下用于清除多余数据
                    successed_tarentryPks.add(tarEntryOp.getTar_EntryId());
                }
            }
        }

        // No allocation at all aborts here, so the bill's quantities and allocation rows stay
        // untouched.
        if (alloEntryOps.isEmpty()) {
            throw new KDBizException(
                    ResManager.loadKDString(
                            "送货方单据和收货方单据根据自动匹配规则无匹配成功数据，请检查。",
                            "AutoMatchEnginee_2",
                            "bd-mpdm-formplugin",
                            new Object[0]));
        }

        //更新发货方分配数量
        DynamicObjectCollection souEntrys = directDelBill.getDynamicObjectCollection("sou_entry");
        // For every source row with an op, writes the allocated base quantity and its conversion
        // into the row's unit through the material; a zero base quantity forces the converted
        // quantity to zero whatever the conversion returned.
        for (int i = 0; i < souEntrys.size(); i++) {
            DynamicObject souEntry = souEntrys.get(i);
            Object sou_entryId = souEntry.get("sou_entryid");
            SouEntryOp souEntryOp = souMaps.get(sou_entryId);
            if (souEntryOp == null) {
                continue;
            }
            // Reference fields may hold either a loaded object or a raw id; getPkValue handles
            // both.
            Long souUnitId = getPkValue(souEntry, "sou_unit");
            Long sou_baseunitId = getPkValue(souEntry, "sou_baseunit");
            Long sou_mainmaterialId = getPkValue(souEntry, "sou_mainmaterial");
            BigDecimal souAlloBaseQty = souEntryOp.getSou_allobaseqty();

            // The converted qty comes from the newly computed base allocation.
            BigDecimal souAlloQty = UnitConvertHelper.calculateNewQty(souAlloBaseQty, souUnitId, sou_baseunitId,
                    sou_mainmaterialId, new StringBuilder());
            souEntry.set("sou_allobaseqty", souEntryOp.getSou_allobaseqty());
            souEntry.set("sou_alloqty", souAlloQty);
            if (souEntryOp.getSou_allobaseqty().compareTo(BigDecimal.ZERO) == 0) {
                souEntry.set("sou_alloqty", BigDecimal.ZERO);
            }
        }

        // 更新收货方确认数量
        DynamicObjectCollection tarEntrys = directDelBill.getDynamicObjectCollection("tar_entry");
        // Form mode keeps every target row and only copies the confirmed base quantity from its
        // op.
        if (this.isForm) {
            for (int i = 0; i < tarEntrys.size(); i++) {
                DynamicObject tarEntry = tarEntrys.get(i);
                Object tar_entryId = tarEntry.get("tar_entryid");
                TarEntryOp tarEntryOp = tarMaps.get(tar_entryId);
                if (tarEntryOp != null) {
                    tarEntry.set("tar_confirmbaseqty", tarEntryOp.getTar_confirmbaseqty());
                }
            }
        } else {
            // 去除未匹配成功的收货方行
            Iterator<DynamicObject> iterators = tarEntrys.iterator();
            while (iterators.hasNext()) {
                DynamicObject tarEntry = iterators.next();
                if (successed_tarentryPks.contains(tarEntry.getPkValue())) {
                    Object tar_entryId = tarEntry.get("tar_entryid");
                    TarEntryOp tarEntryOp = tarMaps.get(tar_entryId);
                    tarEntry.set("tar_confirmbaseqty", tarEntryOp.getTar_confirmbaseqty());
                }else {
                    iterators.remove();
                }
            }
        }
        // Copies the confirmed base quantity from the op onto each remaining target row that has
        // one, in both modes.
        for (int i = 0; i < tarEntrys.size(); i++) {
            DynamicObject tarEntry = tarEntrys.get(i);
            Object tar_entryId = tarEntry.get("tar_entryid");
            TarEntryOp tarEntryOp = tarMaps.get(tar_entryId);
            if (tarEntryOp != null) {
                tarEntry.set("tar_confirmbaseqty", tarEntryOp.getTar_confirmbaseqty());
            }
        }


        // 组织分配单据数据
        DynamicObjectCollection alloEntrys = directDelBill.getDynamicObjectCollection("allo_entry");
        // Allocation rows are rebuilt from scratch, one per AlloEntryOp in match order.
        alloEntrys.clear();
        for (int i = 0; i < alloEntryOps.size(); i++) {
            DynamicObject alloEntry = alloEntrys.addNew();
            AlloEntryOp alloEntryOp = alloEntryOps.get(i);
            Map<String, Object> properties = alloEntryOp.getProperties();
            // Set first so that a mapped allo_materialtype value in the loop below can replace it.
            alloEntry.set("allo_materialtype", properties.get("allo_materialtype"));
            for (Map.Entry<String, Object> objectEntry : properties.entrySet()) {
                String key = objectEntry.getKey();
                // 优先级中等
                alloEntry.set(key, objectEntry.getValue());
            }
            // 优先级最高
            alloEntry.set("allo_allobaseqty", alloEntryOp.getAllo_allobaseqty());
            alloEntry.set("allo_sourceid", alloEntryOp.getAllo_sourceid());
            alloEntry.set("allo_targetid", alloEntryOp.getAllo_targetid());
        }
        // 直接持久化form数据
        if (this.isForm) {
            SaveServiceHelper.save(new DynamicObject[] {directDelBill});
        }
    }

    /**
     * Returns the primary key of a reference field, cast to Long, or the field read as a long when
     * it holds no object.
     */
    private Long getPkValue(DynamicObject souEntry, String field) {
        if (souEntry.get(field) instanceof DynamicObject) {
            return (Long) souEntry.getDynamicObject(field).getPkValue();
        }
        return souEntry.getLong(field);
    }

    // 收货方已分配数量获取
    public Map<Object, Map<Object, BigDecimal>> getSou2tar2qtyMap() {
        return this.sou2tar2qtyMap;
    }

}
