/*
 * Shared helpers for direct-delivery auto matching: reloading a rule record, building a select
 * list, testing whether a source entry and a target entry match, and turning a matched pair into
 * an allocation record. A caller is expected to test a pair with isMatchNew first and only then
 * call createAlloEntryOp. createAlloEntryOp changes the allocated quantities held on the source
 * and target entry objects, so repeated calls against the same entries draw down their remaining
 * capacity.
 */
package kd.bd.mpdm.common.directdel.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bd.mpdm.common.directdel.automatch.pojo.AlloEntryOp;
import kd.bd.mpdm.common.directdel.automatch.pojo.AutoMatchRuleFieldMaping;
import kd.bd.mpdm.common.directdel.automatch.pojo.AutoMatchRuleOp;
import kd.bd.mpdm.common.directdel.automatch.pojo.SouEntryOp;
import kd.bd.mpdm.common.directdel.automatch.pojo.TarEntryOp;
import kd.bd.mpdm.common.directdel.fieldmapping.FormulaAwareMapper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @description 自动匹配的公共处理
 */
public class AutoMatchHelper {

    /**
     * The three dimension IDs below are compared with the dimension sets in
     * requiretype2IsolationMap to set the isolation flags used by isMatchNew.
     */
    private static Log logger = LogFactory.getLog(AutoMatchHelper.class);
    private static Long traceDim = 1297144009797647360L;   //跟踪维度ID
    private static Long wbsDim = 1986213535264372736L;     //WBS维度ID
    private static Long proDim = 1297144125837025280L;  //项目维度ID


    /**
     * Loads the full "mpdm_dirdelimatch" record that has the same primary key as the given rule
     * object.
     */
    public static DynamicObject getRealRule(DynamicObject rule) {

        Object pkValue = rule.getPkValue();
        return BusinessDataServiceHelper.loadSingle(pkValue, "mpdm_dirdelimatch");
    }

    /**
     * @return java.lang.String
     * @description 获取查询字段  使用set保证唯一性
     * @params [properties]
     */
    public static String getSelectProperties(Set<String> properties) {

        // An empty set gives an empty string, and field order follows the set's iteration order.
        StringJoiner stringJoiner = new StringJoiner(",");
        properties.forEach(stringJoiner::add);
        return stringJoiner.toString();
    }

    /**
     * @description 按公式映射生成分配记录，并累加源、目标分录的已分配数量
     * @return AlloEntryOp
     * @params [souEntryOp, tarEntryOp, formulaAwareMapper]
     */
    public static AlloEntryOp createAlloEntryOp(SouEntryOp souEntryOp, TarEntryOp tarEntryOp, FormulaAwareMapper formulaAwareMapper) {
        // Prefixes every source key with "sou_entry." and every target key with "tar_entry.", so
        // one flat row can serve formulas that refer to either side.
        Map<String,Object> souProperties = souEntryOp.getSouProperties();
        Map<String,Object> tarProperties = tarEntryOp.getTarProperties();
        Map<String, Object> properties = new HashMap<>(16);
        souProperties.entrySet().stream().forEach(t->properties.put("sou_entry."+t.getKey(),t.getValue()));
        tarProperties.entrySet().stream().forEach(t->properties.put("tar_entry."+t.getKey(),t.getValue()));
        List<Map<String, Object>> res = new ArrayList<>(16);
        // The mapper runs on a one-row list, and only the first output row is kept for the
        // allocation record.
        formulaAwareMapper.applyRules(res,new ArrayList<Map<String,Object>>(){{add(properties);}});
        if(res.isEmpty()){
            throw new KDBizException("formula translate fail");
        }

        // 计算剩余可匹配数的差值，防止超额匹配
        BigDecimal sou_dirdelbaseqty = souEntryOp.getSou_dirdelbaseqty();
        BigDecimal sou_allobaseqty = souEntryOp.getSou_allobaseqty();
        // Source capacity is its delivery quantity minus what is already allocated, and target
        // capacity is its usage quantity minus what is already confirmed; the smaller of the two
        // is allocated.
        BigDecimal souBaseQty = sou_dirdelbaseqty.subtract(sou_allobaseqty);
        BigDecimal tar_usebaseqty = tarEntryOp.getTar_usebaseqty();
        BigDecimal tar_confirmbaseqty = tarEntryOp.getTar_confirmbaseqty();
        BigDecimal tarBaseqty = tar_usebaseqty.subtract(tar_confirmbaseqty);
        BigDecimal min = souBaseQty.min(tarBaseqty);
        //更新已分配数量
        souEntryOp.setSou_allobaseqty(sou_allobaseqty.add(min));
        tarEntryOp.setTar_confirmbaseqty(tar_confirmbaseqty.add(min));

        return new AlloEntryOp(souEntryOp.getSou_EntryId(),tarEntryOp.getTar_EntryId(),min,res.get(0));
    }

    /**
     * @return boolean
     * @description 依次判断各个字段是否匹配 每次拿单条进行判定
     * @params [ruleOp, souEntryOp, tarEntryOp, configMaterialids, requiretype2IsolationMap]
     */
    public static boolean isMatchNew(AutoMatchRuleOp ruleOp, SouEntryOp souEntryOp, TarEntryOp tarEntryOp,
                                  Set<Long> configMaterialids,Map<Long, Set<Long>> requiretype2IsolationMap) {
        // Both sides are copied into new maps before the virtual fields are added, so the entries'
        // own property maps are left unchanged.
        Map<String,Object> souProperties = souEntryOp.getProperties();
        Long sMaterialid = souEntryOp.getMaterialid();
        Long sRequiretypeid = souEntryOp.getRequiretypeid();
        Set<Long> sIsolationMaterialids = requiretype2IsolationMap.get(sRequiretypeid);
        Map<String, Object> supplyData = new HashMap<>(souProperties);
        //添加虚拟字段
        supplyData.put("IS_CONFIG_MATCH",configMaterialids.contains(sMaterialid));
        supplyData.put("REQUIRETYPE_ID_VALUE",sRequiretypeid);
        // A requirement type with no entry in requiretype2IsolationMap sets every isolation flag
        // to false.
        supplyData.put("INV_IS_TRACK_MATCH",sIsolationMaterialids == null ? false :sIsolationMaterialids.contains(traceDim));
        supplyData.put("INV_IS_WBS_MATCH",sIsolationMaterialids == null ? false :sIsolationMaterialids.contains(wbsDim));
        supplyData.put("INV_IS_PROJECT_MATCH",sIsolationMaterialids == null ? false :sIsolationMaterialids.contains(proDim));

        Map<String,Object> tarProperties = tarEntryOp.getProperties();
        Long tMaterialid = tarEntryOp.getMaterialid();
        Long tRequiretypeid = tarEntryOp.getRequiretypeid();
        Set<Long> tIsolationMaterialids = requiretype2IsolationMap.get(tRequiretypeid);
        Map<String, Object> requireData = new HashMap<>(tarProperties);
        //添加虚拟字段
        requireData.put("IS_CONFIG_MATCH",configMaterialids.contains(tMaterialid));
        requireData.put("REQUIRETYPE_ID_VALUE",tRequiretypeid);
        requireData.put("INV_IS_TRACK_MATCH",tIsolationMaterialids == null ? false :tIsolationMaterialids.contains(traceDim));
        requireData.put("INV_IS_WBS_MATCH",tIsolationMaterialids == null ? false :tIsolationMaterialids.contains(wbsDim));
        requireData.put("INV_IS_PROJECT_MATCH",tIsolationMaterialids == null ? false :tIsolationMaterialids.contains(proDim));
        // Every field mapping must accept the pair; with no mappings the pair always counts as a
        // match.
        boolean isMatch = true;
        /*
        有一个字段不匹配就直接跳出循环
         */
        for (AutoMatchRuleFieldMaping autoMatchRuleFieldMaping : ruleOp.getAutoMatchRuleFieldMapings()) {
            if (!autoMatchRuleFieldMaping.isMatch4Relation(supplyData,requireData)) {
                isMatch = false;
                break;
            }
        }
        return isMatch;
    }

}
