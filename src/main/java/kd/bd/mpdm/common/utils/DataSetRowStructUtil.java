/*
 * Builds algo row structures from entity metadata and fills data sets with them. getRowMeta takes
 * the properties of one entity of a form, which may be the header or an entry chosen by key, drops
 * reference id primary keys through getNeedShowFields and maps each remaining property to an algo
 * type with createField. Properties without a mapping are dropped silently. getBuildDataSet then
 * fills rows from maps by field name, so the maps must use the same property names.
 */
package kd.bd.mpdm.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;

/**
 * 基础数据DataSet行结构领域帮助类
 * 
 *
 */
public class DataSetRowStructUtil {
    /**
     * Returns all mapped fields of the entity in metadata order.
     */
    public static RowMeta getRowMeta(String entityNumber, String entryentity) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // The key is looked up among all entities of the form, so it can name the header entity or
        // any entry.
        EntityType entryType = entityType.getAllEntities().get(entryentity);
        DataEntityPropertyCollection entProps = entryType.getProperties();
        List<Field> fields = new ArrayList<>(16);
        List<String> needShowFields = getNeedShowFields(entityNumber, entryentity);

        for (String needShowField : needShowFields) {
            IDataEntityProperty entProp = entProps.get(needShowField);
            Field curField = createField(entProp);
            // Property types with no branch in createField are left out of the row meta.
            if (curField==null) {
                continue;
            }
            fields.add(curField);

        }
        return new RowMeta(fields.toArray(new Field[] {}));
    }
    /**
     * DataSet根据指定字段获取行关系
     * @param entityNumber
     * @param entryentity
     * @param fieldSet
     * @return
     */
    public static RowMeta getRowMeta(String entityNumber, String entryentity, Set<String> fieldSet) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        EntityType entryType = entityType.getAllEntities().get(entryentity);
        DataEntityPropertyCollection entProps = entryType.getProperties();
        List<Field> fields = new ArrayList<>(16);
        List<String> needShowFields = getNeedShowFields(entityNumber, entryentity);

        for (String needShowField : needShowFields) {
            if (!fieldSet.contains(needShowField)) {
                continue;
            }
            IDataEntityProperty entProp = entProps.get(needShowField);
            Field curField = createField(entProp);
            if (curField==null) {
                continue;
            }
            fields.add(curField);

        }
        return new RowMeta(fields.toArray(new Field[] {}));
    }

    /**
     * Lists property names in metadata order and skips only primary key properties whose isRefId
     * is true.
     */
    private static List<String> getNeedShowFields(String entityNumber, String entryentity) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        EntityType entryType = entityType.getAllEntities().get(entryentity);
        DataEntityPropertyCollection entProps = entryType.getProperties();
        List<String> fields = new ArrayList<>(16);

        for (IDataEntityProperty entProp : entProps) {
            boolean isRefId = false;
            if (entProp instanceof PKFieldProp) {
                isRefId = ((PKFieldProp) entProp).isRefId();
            }
            if (isRefId) {
                continue;
            }
            fields.add(entProp.getName());
        }
        return fields;
    }

    /**
     * Maps a property to an algo field of the same name: both date kinds map to DateType, text and
     * combo fields to StringType, and a null or unmatched property returns null.
     */
    public static Field createField(IDataEntityProperty entProp) {

        Field field = null;
        if (entProp instanceof DateProp) {
            field = new Field(entProp.getName(), DataType.DateType);
        } else if (entProp instanceof BigIntProp || entProp instanceof LongProp) {
            field = new Field(entProp.getName(), DataType.LongType);
        } else if (entProp instanceof IntegerProp) {
            field = new Field(entProp.getName(), DataType.IntegerType);
        } else if (entProp instanceof DecimalProp) {
            field = new Field(entProp.getName(), DataType.BigDecimalType);
        } else if (entProp instanceof TextProp) {
            field = new Field(entProp.getName(), DataType.StringType);
        } else if (entProp instanceof BooleanProp) {
            field = new Field(entProp.getName(), DataType.BooleanType);
        } else if (entProp instanceof ComboProp) {
            field = new Field(entProp.getName(), DataType.StringType);
        } else if (entProp instanceof DateTimeProp) {
            field = new Field(entProp.getName(), DataType.DateType);
        } else if (entProp instanceof BasedataProp) {
            // A base data field is typed by its referenced id: a long id gives LongType, and
            // anything else gives StringType.
            BasedataProp basedataProp = (BasedataProp) entProp;
            IDataEntityProperty refIdProp = basedataProp.getRefIdProp();
            if (refIdProp instanceof LongProp) {
                field = new Field(entProp.getName(), DataType.LongType);
            } else {
                field = new Field(entProp.getName(), DataType.StringType);
            }

        }

        return field;
    }
  /**
   * Creates the algo under the given key and builds one row per map. Values are placed in rowMeta
   * field order; a missing key yields null and extra keys are ignored. For example, fields [id,
   * name] with the map {name=A} give the row [null, A].
   */
  public static DataSet getBuildDataSet(String algoStr,RowMeta rowMeta, List<Map<String,Object>>dataList) {
      Algo algo = Algo.create(algoStr);
      DataSetBuilder builder = algo.createDataSetBuilder(rowMeta);
      Field[] fields = rowMeta.getFields();
      for (Map<String,Object>rowMap:dataList) {
      Object[] rowObjs=new Object[fields.length];
      for(int i=0;i<fields.length;i++) {
          rowObjs[i]=rowMap.get(fields[i].getName());
      }
      builder.append(rowObjs);
  }
    // An empty list yields a data set with the given structure and no rows.
    return builder.build();
  }

}
