/*
 * Holds the string keys of the pom_segresbill bill: header fields, two material entries, and field
 * groups for the production order, the parent split order, the original order's process route and
 * cost results. Each group repeats one set of concepts under its own prefix (pb, pa, to, diff,
 * ext). Material, for example, appears as pbmaterial, pamaterial, diffmaterial and extmaterial.
 * Every member is a public static final String, so the class holds no state and needs no order of
 * use.
 */
package kd.bd.mpdm.common.consts;

/**
 * Several keys here share their values with SegResLogConst: id, org, billno, creator, createtime
 * and segmentrestructurtype. The same string therefore names the field on both the bill and its
 * log.
 */
public class SegResBillConst {

    /* 表标识、表单基础信息 */
    public static final String ENTITY = "pom_segresbill";
    /**
     * These are static final Strings initialised from literals, so Java inlines them into every
     * class that uses them. Changing a value takes effect in other classes only after they are
     * recompiled.
     */
    public static final String ID = "id";
    public static final String BILLNO = "billno";
    public static final String BILLSTATUS = "billstatus";
    public static final String CREATOR = "creator";
    public static final String MODIFIER = "modifier";
    public static final String AUDITOR = "auditor";
    public static final String AUDITDATE = "auditdate";
    public static final String MODIFYTIME = "modifytime";
    public static final String CREATETIME = "createtime";
    // 所属组织
    public static final String ORG = "org";
    // 差异退领分录
    public static final String DIFFRETURNSTOCKENTRY = "diffreturnstockentry";
    // 超发补料分录
    public static final String EXTRAFEEDSTOCKENTRY = "extrafeedstockentry";

    /* 生产订单基础信息 */
    public static final String PBMFTMATERIAL = "pbmftmaterial";
    /**
     * The pb keys describe the production order. More pb keys, such as pbplanqty, pbbaseunit and
     * pbbaseqty, are declared further down under the cost-result heading.
     */
    public static final String PBMATERIAL = "pbmaterial";
    public static final String PBAUXPROPERTY = "pbauxproperty";
    public static final String PBCONFIGUREDCODE = "pbconfiguredcode";
    public static final String PBBDPROJECT = "pbbdproject";
    public static final String PBWBS = "pbwbs";
    public static final String PBTRACKNUMBER = "pbtracknumber";
    public static final String PBREQUIRETYPE = "pbrequiretype";
    public static final String PBORDERNUMBER = "pbordernumber";
    public static final String PBPRODUCEDEPT = "pbproducedept";
    public static final String PBTRANSACTIONTYPE = "pbtransactiontype";
    public static final String PBMANUVERSION = "pbmanuversion";
    public static final String PBBOM = "pbbom";
    public static final String PBPROCESSROUTE = "pbprocessroute";
    public static final String PBUNIT = "pbunit";
    public static final String PBQTY = "pbqty";
    //反拆可再分拆数量
    public static final String PBCANRESTRUCTURQTY = "pbcanrestructurqty";
    //反拆数量
    public static final String PBRESTRUCTURQTY = "pbrestructurqty";
    /**
     * These are the base-quantity twins of the two quantities above. Each key is the preceding one
     * with base inserted before qty.
     */
    public static final String PBCANRESTRUCTURBASEQTY = "pbcanrestructurbaseqty";
    public static final String PBRESTRUCTURBASEQTY = "pbrestructurbaseqty";
    /**
     * The order and its entry are separate keys. pbxorderid below is a third order id key,
     * distinct from pborderid.
     */
    public static final String PBORDERID = "pborderid";
    public static final String PBORDERENTRYID = "pborderentryid";
    /**
     * This key is a dotted path, not a plain field. It names the entryseq property reached through
     * pborderentryid.
     */
    public static final String PBORDERENTRYID_SEQ = "pborderentryid.entryseq";
    //主生产订单id
    public static final String PBXORDERID = "pbxorderid";

    /* 母分拆订单基础信息 */
    public static final String PAMFTMATERIAL = "pamftmaterial";
    /**
     * The pa keys mirror much of the pb set for the parent split order. They add work centre,
     * planned times, deal status and result, and cost keys that the pb group lacks.
     */
    public static final String PAMATERIAL = "pamaterial";
    public static final String PAAUXPROPERTY = "paauxproperty";
    public static final String PACONFIGUREDCODE = "paconfiguredcode";
    public static final String PABDPROJECT = "pabdproject";
    public static final String PAWBS = "pawbs";
    public static final String PATRACKNUMBER = "patracknumber";
    public static final String PAREQUIRETYPE = "parequiretype";
    public static final String PAPRODUCEDEPT = "paproducedept";
    /**
     * pabiztype has no pb counterpart in this class.
     */
    public static final String PABIZTYPE = "pabiztype";
    //交易类型，包含：自动分拆、手工分拆
    public static final String PATRANSACTIONTYPE = "patransactiontype";
    public static final String PAUNIT = "paunit";
    //母分拆订单可分拆数量
    public static final String PARESTRUCTURQTY = "parestructurqty";
    public static final String PAMANUVERSION = "pamanuversion";
    public static final String PABOM = "pabom";
    public static final String PAPROCESSROUTE = "paprocessroute";
    public static final String PAWORKCENTER = "paworkcenter";
    public static final String PAPLANPREPARETIME = "paplanpreparetime";
    public static final String PAPLANBEGINTIME = "paplanbegintime";
    public static final String PAPLANENDTIME = "paplanendtime";
    public static final String PADEALSTATUS = "padealstatus";
    public static final String PADEALRESULT = "padealresult";
    public static final String PAORDERENTRYID = "paorderentryid";
    /**
     * The pacost keys cover org, warehouse, location, material and ratio. pacostbatchno, which
     * shares their prefix, is declared later under the cost-result heading.
     */
    public static final String PACOSTORG = "pacostorg";
    public static final String PACOSTWAREHOUSE = "pacostwarehouse";
    public static final String PACOSTLOCATION = "pacostlocation";
    public static final String PACOSTMATERIAL = "pacostmaterial";
    public static final String PACOSTRATIO = "pacostratio";

    /* 表头基础信息 */
    public static final String SEGMENTRESTRUCTURTYPE = "segmentrestructurtype";
    /**
     * segmentreason and the later splitrestructurereason are distinct keys with different values,
     * although both are header keys.
     */
    public static final String SEGMENTREASON = "segmentreason";
    //单据日期
    public static final String BILLDATE = "billdate";
    //申请人
    public static final String REQUESTER = "requester";
    //产品类型
    public static final String PRODUCTTYPE = "producttype";
    //是否已处理分拆单
    public static final String ISRESTRUCTURED = "isrestructured";
    //源订单是否执行
    public static final String SOURCEORDEREXECUTE = "sourceorderexecute";
    //分拆反拆原因
    public static final String SPLITRESTRUCTUREREASON = "splitrestructurereason";
    //母分拆订单拆分工序
    public static final String PASPLITOPRNO = "pasplitoprno";
    //母分拆订单拆分前工序
    public static final String PAPRESPLITOPRNO = "papresplitoprno";
    //母分拆订单展BOM时间
    public static final String PAEXPENDBOMTIME = "paexpendbomtime";
    //责任部门
    public static final String PANWARDEPT = "panwardept";
    //拆分入库仓库
    public static final String PASPLITWAREHOUSE = "pasplitwarehouse";
    //拆分入库仓位
    public static final String PALOCATION = "palocation";

    /* 原生产订单工艺路线 */
    public static final String BILLHEAD_LK = "billhead_lk";
    /**
     * billhead_lk and seq are the only keys in this group without the to prefix.
     */
    public static final String SEQ = "seq";
    public static final String TOENTRYENTITY = "toentryentity";
    public static final String TOCHANGETYPE = "tochangetype";
    public static final String TOOPRNO = "tooprno";
    public static final String TOOPROPERATION = "tooproperation";
    public static final String TOOPRDESCRIPTION = "tooprdescription";
    /**
     * The oprparent/oprno pair recurs as diffoprparent/diffoprno and extoprparent/extoprno. An
     * operation is therefore named by the same two keys in the route and in both material groups.
     */
    public static final String TOOPRPARENT = "tooprparent";
    public static final String TOPROCESSSEQTYPE = "toprocessseqtype";
    public static final String TOPROCESSSEQNAME = "toprocessseqname";
    public static final String TOPROCESSORG = "toprocessorg";
    public static final String TOOPRWORKSHOP = "tooprworkshop";
    public static final String TOOPRWORKCENTER = "tooprworkcenter";
    public static final String TOOPRCTRLSTRATEGY = "tooprctrlstrategy";
    public static final String TOMACHININGTYPE = "tomachiningtype";
    public static final String TOINSPECTIONTYPE = "toinspectiontype";
    public static final String TOOPRUNIT = "tooprunit";
    public static final String TOSTORAGEPOINT = "tostoragepoint";
    /**
     * Three separate source keys end this group: tosourcetype, toentrysourcetype and
     * tosourceentryid.
     */
    public static final String TOSOURCETYPE = "tosourcetype";
    public static final String TOENTRYSOURCETYPE = "toentrysourcetype";
    public static final String TOSOURCEENTRYID = "tosourceentryid";

    /* 差异退领 原材料 */
    public static final String DIFFMFTMATERIAL = "diffmftmaterial";
    /**
     * The diff keys mirror the ext keys below. They add received base quantity, return type and a
     * batch number that the ext material group lacks.
     */
    public static final String DIFFMATERIAL = "diffmaterial";
    public static final String DIFFAUXPROPERTYID = "diffauxpropertyid";
    public static final String DIFFMATERIALUNITID = "diffmaterialunitid";
    /**
     * Quantity is held as a numerator, a denominator and a use ratio in three keys. The ext group
     * repeats the same three.
     */
    public static final String DIFFQTYNUMERATOR = "diffqtynumerator";
    public static final String DIFFQTYDENOMINATOR = "diffqtydenominator";
    public static final String DIFFUSERATIO = "diffuseratio";
    public static final String DIFFRECEIVEDBASEQTY = "diffreceivedbaseqty";
    public static final String DIFFPLANRETURNBASEQTY = "diffplanreturnbaseqty";
    public static final String DIFFRETURNTYPE = "diffreturntype";
    /**
     * This batch number sits with the diff material keys. Its counterpart extbatchno is declared
     * under the ext cost heading instead.
     */
    public static final String DIFFBATCHNO = "diffbatchno";
    public static final String DIFFRETURNREASON = "diffreturnreason";
    public static final String DIFFSUPPLYORGID = "diffsupplyorgid";
    public static final String DIFFWAREHOUSE = "diffwarehouse";
    public static final String DIFFRETLOCATION = "diffretlocation";
    public static final String DIFFREQUIRETYPE = "diffrequiretype";
    public static final String DIFFBDPROJECT = "diffbdproject";
    public static final String DIFFWBS = "diffwbs";
    public static final String DIFFTRACKNUMBER = "difftracknumber";
    public static final String DIFFCONFIGUREDCODE = "diffconfiguredcode";
    public static final String DIFFOPRPARENT = "diffoprparent";
    public static final String DIFFOPRNO = "diffoprno";
    //差异数量类型：订单、派工单
    public static final String DIFFQTYTYPE = "diffqtytype";

    /* 超发补料 原材料 */
    public static final String EXTMFTMATERIAL = "extmftmaterial";
    public static final String EXTMATERIAL = "extmaterial";
    public static final String EXTAUXPROPERTYID = "extauxpropertyid";
    public static final String EXTMATERIALUNITID = "extmaterialunitid";
    public static final String EXTQTYNUMERATOR = "extqtynumerator";
    public static final String EXTQTYDENOMINATOR = "extqtydenominator";
    public static final String EXTUSERATIO = "extuseratio";
    /**
     * ext has only a planned feed base quantity and no received-quantity key like
     * diffreceivedbaseqty.
     */
    public static final String EXTPLANFEEDBASEQTY = "extplanfeedbaseqty";
    public static final String EXTFEEDREASON = "extfeedreason";
    public static final String EXTSUPPLYORGID = "extsupplyorgid";
    public static final String EXTWAREHOUSE = "extwarehouse";
    public static final String EXTRETLOCATION = "extretlocation";
    public static final String EXTREQUIRETYPE = "extrequiretype";
    public static final String EXTBDPROJECT = "extbdproject";
    public static final String EXTWBS = "extwbs";
    public static final String EXTTRACKNUMBER = "exttracknumber";
    public static final String EXTCONFIGUREDCODE = "extconfiguredcode";
    public static final String EXTOPRPARENT = "extoprparent";
    public static final String EXTOPRNO = "extoprno";
    //数量类型：订单、派工单
    public static final String EXTQTYTYPE = "extqtytype";

    /* 差异退领 成本 */
    public static final String DIFFSUPPLYMODE = "diffsupplymode";
    /**
     * These pair with extsupplymode and extsupplierid below.
     */
    public static final String DIFFSUPPLIERID = "diffsupplierid";

    /* 超发补料 成本 */
    //供料方式
    public static final String EXTSUPPLYMODE = "extsupplymode";
    //供应商
    public static final String EXTSUPPLIERID = "extsupplierid";
    // 批号
    public static final String EXTBATCHNO = "extbatchno";


    /* 成本结果 */
    public static final String PACOSTBATCHNO = "pacostbatchno";
    /**
     * The cost-result heading covers the rest of the class. It mixes pb and pa keys (base units,
     * cost centres, auxiliary units and quantities) with bookdate and remainingqtysr.
     */
    public static final String BOOKDATE = "bookdate";

    public static final String PBPLANQTY = "pbplanqty";

    public static final String PBBASEUNIT = "pbbaseunit";

    /**
     * pbbaseqty and pbplanbaseqty give pbqty and pbplanqty base twins, the same pattern used for
     * the restructure quantities.
     */
    public static final String PBBASEQTY = "pbbaseqty";

    public static final String PBPLANBASEQTY = "pbplanbaseqty";

    public static final String PBECOSTCENTER = "pbecostcenter";

    /**
     * The auxptyunit/auxptyqty pair appears for both prefixes: here for pb and below as
     * paauxptyunit/paauxptyqty.
     */
    public static final String PBAUXPTYUNIT = "pbauxptyunit";

    public static final String PBAUXPTYQTY = "pbauxptyqty";

    public static final String PABASEUNIT = "pabaseunit";

    /**
     * This is the base twin of parestructurqty, which is declared in the pa group far above.
     */
    public static final String PARESTRUCTURBASEQTY = "parestructurbaseqty";

    public static final String PAECOSTCENTER = "paecostcenter";

    public static final String REMAININGQTYSR = "remainingqtysr";

    public static final String PAAUXPTYUNIT = "paauxptyunit";

    public static final String PAAUXPTYQTY = "paauxptyqty";

    /**
     * pabatchno is a different key from pacostbatchno at the start of this block.
     */
    public static final String PASUPPLIER = "pasupplier";

    public static final String PAPURORG = "papurorg";

    public static final String PASUPPLYORG = "pasupplyorg";

    public static final String PABATCHNO = "pabatchno";
}
