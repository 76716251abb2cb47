/*
 * Support routines for formula-based field mapping: copying chosen columns out of a DataSet into
 * plain maps, rewriting formula variables into full entry paths, and reducing a target field path
 * to its last segment. fixFormulaAndAddData uses the main entity's metadata to prefix
 * entity-qualified variables with their parent entries and can also record the resulting paths as
 * dependencies.
 */
package kd.bd.mpdm.common.directdel.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;

public class FieldMapperFetchDataHelper {

    /**
     * Each row becomes a map holding only the required fields, with rows kept in the order the
     * DataSet yields them.
     */
    public static  List<Map<String,Object>> fetchData(DataSet ds,Set<String> requiredFields) {
        List<Map<String,Object>> res = new ArrayList<>(16);

        for (Row d : ds) {
            Map<String,Object> row = new HashMap<>(16);
            for (String requiredField : requiredFields) {

                row.put(requiredField,d.get(requiredField));
            }
            res.add(row);
        }
        return res;
    }

    public static String fixFormulaAndAddData(MainEntityType meta,String formula,Set<String> dependencies) {
        String[] variables = FormulaEngine.extractVariables(formula);
        Map<String, IDataEntityProperty> allFields = meta.getAllFields();
        Map<String, EntityType> allEntities = meta.getAllEntities();
        for (String variable : variables) {
            StringJoiner stringJoiner = new StringJoiner(".");
            String[] split = variable.split("\\.");
            //变量名为空时报错
            if(split.length<=0){
                throw new KDBizException("error formula");
            }
            List<String> strs = new ArrayList<>(16);
            // A variable whose first segment is a field name gets no prefix; only a first segment
            // naming an entity is qualified.
            IDataEntityProperty iDataEntityProperty = allFields.get(split[0]);
            if(Objects.isNull(iDataEntityProperty)){
                //说明是个实体，向上收集父实体名直到主实体
                EntityType entityType = allEntities.get(split[0]);
                if(Objects.nonNull(entityType)) {
                    IDataEntityType parent = entityType.getParent();
                    // Climbs parent entities until it reaches the main entity, collecting names
                    // from nearest to farthest, for example "subentry.qty" under the entry
                    // "sumentry" collects "sumentry".
                    while (!(parent instanceof MainEntityType)){
                        strs.add(parent.getName());
                        entityType = allEntities.get(parent.getName());
                        parent = entityType.getParent();
                    }
                }
            }
            // The names are added in reverse so the path reads from the outermost entry inward,
            // giving "sumentry.subentry.qty".
            for(int i = strs.size()-1;i>=0;i--){

                stringJoiner.add(strs.get(i));
            }
            //补成entry.字段名
            stringJoiner.add(variable);
            if(Objects.nonNull(dependencies)) {
                dependencies.add(stringJoiner.toString());
            }
            // The lookarounds replace the variable only as a whole token, not when it is part of a
            // longer name or a dotted path.
            formula = formula.replaceAll("(?<![\\w.])" + Pattern.quote(variable) + "(?![\\w.])",
                    Matcher.quoteReplacement(stringJoiner.toString()));
        }
        return formula;
    }


    public  static String getRealTargetField(String targetField){
        // A path without dots is returned unchanged.
        String[] split = targetField.split("\\.");
        return split[split.length-1];

    }
}
