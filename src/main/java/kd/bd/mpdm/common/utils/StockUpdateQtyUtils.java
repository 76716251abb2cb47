/*
 * Updates material-usage quantities on the entries of stock (material list) documents. It queries
 * the related issue, return and feed bills whose bill entries point back to each stock entry
 * through mainbillentryid. calQty sums the queried quantities per entry, and from those sums it
 * derives each entry's can-send and unissued quantities. calUseQtyByOrderEntryId takes another
 * route, passing the production order entry ids to StockCulUtils. Either way, the stock entry
 * objects passed in are updated in place.
 */
package kd.bd.mpdm.common.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.mpdm.common.mftorder.utils.StockCulUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 库存计算工具
 */
public class StockUpdateQtyUtils {
   /**
    * Name of the entry collection on each stock document whose rows receive the computed
    * quantities.
    */
   private static final String KEY_BILLENTRY = "stockentry";
   private final static Log logger = LogFactory.getLog(StockUpdateQtyUtils.class);
   /**
    * 计算库存使用数量
    * @param dataArray
    */
   public static void calStockUseQty(DynamicObject[] dataArray) {
      List<Long> stockEntryList = new ArrayList<>(16);
      // Every entry of every document is selected, and the two-argument overload does the actual
      // work.
      for(int i=0; i<dataArray.length; i++) {
         DynamicObject obj = dataArray[i];
         DynamicObjectCollection stockEntrys = obj.getDynamicObjectCollection(KEY_BILLENTRY);
         for (DynamicObject stockEntry : stockEntrys) {
            stockEntryList.add((Long)stockEntry.getPkValue());
         }
      }

      calStockUseQty(dataArray, stockEntryList);
   }

   /**
    * 计算库存使用数量，领料、退料、补料通过分录id来关联
    * @param dataArray
    */
   public static void calStockUseQty(DynamicObject[] dataArray, List<Long> calStockEntryIds) {
      List<Long> stockEntryList = new ArrayList<>(16);
      Map<Long, DynamicObject> stockEntryMap = new HashMap<>(16);
      for(int i=0; i<dataArray.length; i++) {
         DynamicObject obj = dataArray[i];
         DynamicObjectCollection stockEntrys = obj.getDynamicObjectCollection(KEY_BILLENTRY);

         for (DynamicObject stockEntry : stockEntrys) {
            // Only entries whose primary key is in calStockEntryIds are processed. A null id list
            // selects nothing, which leads to the early return below. The map is keyed by entry
            // id, so every later step writes back to the same entry objects.
            if (calStockEntryIds != null && calStockEntryIds.contains((Long)stockEntry.getPkValue())) {
               stockEntryList.add((Long)stockEntry.getPkValue());
               stockEntryMap.put((Long)stockEntry.getPkValue(), stockEntry);
            }
         }
      }

      String entityName = "im_mdc_mftproorder";// 领料单
      String returnEntityName = "im_mdc_mftreturnorder";// 退料单
      String feedEntityName = "im_mdc_mftfeedorder";// 补料单
      String fieldName = "billtype.billformid";
      String selectFieldName = "billstatus,billentry.baseqty,billentry.mainbillentryid,billtype.billformid";

      // The document type of the first element decides the bill entities for the whole batch.
      // Outsourced stock documents use the outsourced issue, return and feed bills; every other
      // type keeps the production defaults.
      if (dataArray.length > 0 && "om_mftstock".equals(dataArray[0].getDataEntityType().getName())) {
         entityName = "im_mdc_omoutbill";// 领料单
         returnEntityName = "im_mdc_omreturnbill";// 退料单
         feedEntityName = "im_mdc_omfeedbill";// 补料单
      }
      // With no selected entries nothing is queried and no quantity fields are changed.
      if (stockEntryList.isEmpty()) {
         return;
      }

      QFilter filter = new QFilter("billentry.mainbillentryid",QCP.in,stockEntryList);
      QFilter filter1 = new QFilter("isvirtualbill",QCP.equals,false);
      //全部领料单、退料单、补料单
      logger.info("----------------------------计算关联数量开始：");
      Long startdate = System.currentTimeMillis();
      List<String> billformids = new ArrayList<>();
      billformids.add(entityName);
      billformids.add(returnEntityName);
      billformids.add(feedEntityName);
      // A single query fetches non-virtual issue, return and feed bill rows linked to the selected
      // entries. Each row is then routed by its bill form id through filterCollection, which
      // avoids three separate queries.
      DynamicObjectCollection allBillTypesStocks = QueryServiceHelper.query(entityName,selectFieldName,new QFilter[]{filter,filter1,new QFilter(fieldName,QCP.in,billformids)});

      // 获取实发数量
      DynamicObjectCollection actissuebills = filterCollection(allBillTypesStocks,fieldName,entityName,true);
      calQty(actissuebills,stockEntryMap,"actissueqty");
      // Each logged time is measured from the same start point, so the figures are cumulative
      // rather than the time of each step.
      logger.info("----------------------------计算实发数量结束,耗时：" + (System.currentTimeMillis()-startdate) + "ms----------------------------");

      // 获取下推领料数量
      DynamicObjectCollection outbills = filterCollection(allBillTypesStocks,fieldName,entityName,false);
      calQty(outbills,stockEntryMap,"outqty");
      logger.info("----------------------------计算下推领料数量结束,耗时：" + (System.currentTimeMillis()-startdate) + "ms-----------------------------");

      // 获取退料数量
      DynamicObjectCollection rejectedbills = filterCollection(allBillTypesStocks,fieldName,returnEntityName,true);
      calQty(rejectedbills,stockEntryMap,"rejectedqty");
      logger.info("----------------------------计算退料数量结束,耗时：" + (System.currentTimeMillis()-startdate) + "ms------------------------------");

      // 获取补料数量
      DynamicObjectCollection feedingbills = filterCollection(allBillTypesStocks,fieldName,feedEntityName,true);
      calQty(feedingbills,stockEntryMap,"feedingqty");
      logger.info("----------------------------计算补料数量结束,耗时：" + (System.currentTimeMillis()-startdate) + "ms-------------------------------");

      // Runs after all four quantities are set, because both derived values read actissueqty,
      // rejectedqty and feedingqty from the entry.
      for(Map.Entry<Long,DynamicObject> result : stockEntryMap.entrySet()) {
         DynamicObject stockEntry = result.getValue();
         // 可发数量=含超额需求数量+退料数量-实发数量-补料数量-报废数量，不小于0
         // 未发放数量=需求数量+退料数量-实发数量-补料数量-报废数量
         stockEntry.set("cansendqty",aculCanSendQty(stockEntry));
         stockEntry.set("unissueqty",aculUnSendQty(stockEntry));
      }
      Long elapsed = System.currentTimeMillis() - startdate;
      logger.info("----------------------------计算下推未发数量结束,耗时：" + elapsed + "ms------------------------------");



   }

   /**
    * Returns a new collection with the same row type, holding only the rows whose filterKey value
    * equals filterValue. When audit is true a row must also have billstatus "C". A null
    * filterValue is treated as an empty string.
    */
   private static DynamicObjectCollection filterCollection(DynamicObjectCollection origin,String filterKey,String filterValue,boolean audit) {
      filterValue = filterValue!=null?filterValue:"";
      // A copy is made because the lambda needs a value that is effectively final, and filterValue
      // is reassigned above.
      String kv = filterValue;
      DynamicObjectCollection collection = new DynamicObjectCollection(origin.getDynamicObjectType(),null);
      origin.forEach(k ->{
         // 过滤条件
         if(kv.equals(k.getString(filterKey)) && (!audit || "C".equals(k.getString("billstatus")))) {
            collection.add(k);
         }
      });
      return collection;
   }

   /**
    * 通过生产订单分录id单独获取当前生产订单已消耗量
    * @param stocks
    */
   public static void calUseQtyByOrderEntryId(DynamicObject[] stocks) {
      // Stock documents without an order entry are skipped. An empty array still ends in one call
      // with an empty id list and the default production order name.
      List<Long> orderEntryIdList = new ArrayList<>(16);
      Long startdate = System.currentTimeMillis();
      String orderName = "pom_mftorder";
      for (DynamicObject stock : stocks) {
         DynamicObject orderentry = stock.getDynamicObject("orderentryid");
         if (orderentry != null) {
            orderEntryIdList.add((Long)orderentry.getPkValue());
         }
      }
      // 按用料清单类型确定订单标识
      if(stocks.length > 0 && "om_mftstock".equals(stocks[0].getDataEntityType().getName())){
         orderName = "om_mftorder";
      }else if(stocks.length > 0 && "prop_mftstock".equals(stocks[0].getDataEntityType().getName())){
         orderName = "prop_mftorder";
      }
      StockCulUtils.batchCulUseQtyByOrderEntryId(orderEntryIdList,orderName);
      Long elapsed = System.currentTimeMillis() - startdate;
      logger.info("----------------------------计算下推已消耗数量结束,耗时：" + elapsed + "ms---------------------------------");
   }

   /**
    * 计算退料、领料、补料、实发数量
    * @param bills
    * @param stockEntryMap
    * @param qtyName
    */
   private static void calQty (DynamicObjectCollection bills, Map<Long, DynamicObject> stockEntryMap, String qtyName) {
      // Quantities are summed per mainbillentryid. For example, rows for entry 101 with baseqty 5
      // and 3 give 8.
      Map<Long, BigDecimal> qtyByEntryId = new HashMap<>();
      for(DynamicObject bill : bills) {
         Long mainbillentryid = bill.getLong("billentry.mainbillentryid");
         BigDecimal baseqty = bill.getBigDecimal("billentry.baseqty");
         BigDecimal sumQty = qtyByEntryId.get(mainbillentryid);
         if(sumQty == null) {
            sumQty = baseqty;
         } else {
            sumQty = sumQty.add(baseqty);
         }
         qtyByEntryId.put(mainbillentryid, sumQty);
      }

      for(Map.Entry<Long,DynamicObject> result : stockEntryMap.entrySet()) {
         // 库存分录id
         Long key = result.getKey();
         DynamicObject stockEntry = result.getValue();

         // Entries with no matching bill rows get zero. A negative total is stored as its absolute
         // value, so return rows summing to -6 give 6.
         BigDecimal qty = qtyByEntryId.get(key);
         if(qty == null) {
            qty = BigDecimal.ZERO;
         }
         if(qty.compareTo(BigDecimal.ZERO) < 0) {
            qty = BigDecimal.ZERO.subtract(qty);
         }
         stockEntry.set(qtyName, qty);
         // 如果可用于负拣配，实发数量为需求数量
         if(stockEntry.getBoolean("iscannegative") && "actissueqty".equals(qtyName)) {
            stockEntry.set(qtyName, stockEntry.get("demandqty"));
         }

      }
   }

   /**
    * Null quantity fields count as zero. Example: extraratioqty 100 + rejected 10 − actissue 80 −
    * feeding 5 − scrap 2 = 23. Had 120 been issued the result would be −17, and it is clamped to
    * 0.
    */
   private static Object aculCanSendQty(DynamicObject stockEntry) {
      if(stockEntry == null) {
         return BigDecimal.ZERO;
      }
      BigDecimal demand = stockEntry.getBigDecimal("extraratioqty");
      BigDecimal actissue = stockEntry.getBigDecimal("actissueqty");
      BigDecimal rejected = stockEntry.getBigDecimal("rejectedqty");
      BigDecimal feeding = stockEntry.getBigDecimal("feedingqty");
      BigDecimal scrap = stockEntry.getBigDecimal("scrapqty");
      BigDecimal cansend = BigDecimal.ZERO;
      cansend = cansend.add(demand == null? BigDecimal.ZERO:demand);
      cansend = cansend.add(rejected == null? BigDecimal.ZERO:rejected);
      cansend = cansend.subtract(actissue == null? BigDecimal.ZERO:actissue);
      cansend = cansend.subtract(feeding == null? BigDecimal.ZERO:feeding);
      cansend = cansend.subtract(scrap == null? BigDecimal.ZERO:scrap);
      if (cansend.compareTo(BigDecimal.ZERO)<0){
         cansend = BigDecimal.ZERO;
      }
      return cansend;
}

   /**
    * Uses the same formula as the can-send quantity, but starts from demandqty instead of the
    * over-allowance quantity and is not clamped. Example: demand 100 with 110 issued and nothing
    * else gives −10.
    */
   private static Object aculUnSendQty(DynamicObject stockEntry){
      if(stockEntry == null) {
         return BigDecimal.ZERO;
      }
      BigDecimal demand = stockEntry.getBigDecimal("demandqty");
      BigDecimal actissue = stockEntry.getBigDecimal("actissueqty");
      BigDecimal rejected = stockEntry.getBigDecimal("rejectedqty");
      BigDecimal feeding = stockEntry.getBigDecimal("feedingqty");
      BigDecimal scrap = stockEntry.getBigDecimal("scrapqty");
      BigDecimal unissueQty = BigDecimal.ZERO;
      unissueQty = unissueQty.add(demand == null? BigDecimal.ZERO:demand);
      unissueQty = unissueQty.add(rejected == null? BigDecimal.ZERO:rejected);
      unissueQty = unissueQty.subtract(actissue == null? BigDecimal.ZERO:actissue);
      unissueQty = unissueQty.subtract(feeding == null? BigDecimal.ZERO:feeding);
      unissueQty = unissueQty.subtract(scrap == null? BigDecimal.ZERO:scrap);
      return unissueQty;
   }

}
