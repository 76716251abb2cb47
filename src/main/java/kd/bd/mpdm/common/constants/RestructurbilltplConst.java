/*
 * Gathers the field and entry keys of the restructuring bill entity as string constants, with no
 * state or methods. Apart from ENTITY, each value is its constant's name in lower case. The keys
 * fall into header fields, a pb-prefixed disassembly side, a pa-prefixed assembly side, and one
 * prefix per entry grid: to, ret, scrap, mrq, src, diff and ext. Code that reads or writes the
 * bill names a field through one of these symbols, so a value must equal the key defined on the
 * entity for the lookup to find it.
 */
package kd.bd.mpdm.common.constants;

/**
 * <p>
 * 重构改制单据常量
 * </p>
 */
public class RestructurbilltplConst {
    /**
     * The only value that is not its constant's name lower-cased, because it names the entity
     * itself rather than one of its fields or entries.
     */
    public static final String ENTITY = "mpdm_restructurbilltpl";// 实体
    /**
     * Primary key of this bill; keys such as PBORDERID and RETORDERID hold ids of other bills, not
     * of this one.
     */
    public static final String ID = "id";// 实体主键
    public static final String BILLNO = "billno";// 单据编号
    public static final String BILLSTATUS = "billstatus";// 单据状态
    public static final String CREATOR = "creator";// 创建人
    public static final String MODIFIER = "modifier";// 更新人
    public static final String AUDITOR = "auditor";// 审核人
    public static final String AUDITDATE = "auditdate";// 审核日期
    public static final String MODIFYTIME = "modifytime";// 更新时间
    public static final String CREATETIME = "createtime";// 创建时间
    public static final String ORG = "org";// 组织
    public static final String BILLDATE = "billdate";// 单据日期
    public static final String REASON = "reason";// 原因
    public static final String RESTRUCTURTYPE = "restructurtype";// 改制类型
    public static final String BILLTYPE = "billtype";// 单据类型
    public static final String PRODUCTTYPE = "producttype";// 产品类型
    // 退料
    public static final String RETSTOCKENTRY = "retstockentry";// 退料分录
    // 报废
    public static final String SCRAPSTOCKENTRY = "scrapstockentry";// 报废分录
    // 补料
    public static final String MRQSTOCKENTRY = "mrqstockentry";// 补料分录
    public static final String REQUESTER = "requester";// 申请人
    public static final String ISRESTRUCTURED = "isrestructured";// 借改制使用
    public static final String ISRETURNED = "isreturned";// 借退料使用
    public static final String ISSCRAPPED = "isscrapped";// 借报废使用
    /**
     * The pb keys describe the disassembly row and the pa keys below mirror most of them, so when
     * adding a field on one side, check for its counterpart on the other.
     */
    public static final String PBMFTMATERIAL = "pbmftmaterial"; // 拆件物料
    public static final String PBMATERIAL = "pbmaterial"; // 物料
    public static final String PBUNIT = "pbunit"; // 单位
    public static final String PBCONFIGUREDCODE = "pbconfiguredcode"; // 配置编码
    public static final String PBTRACKNUMBER = "pbtracknumber"; // 跟踪号
    public static final String PBPRODUCEDEPT = "pbproducedept"; // 生产部门
    public static final String PBQTY = "pbqty"; // 数量
    public static final String PBMANUVERSION = "pbmanuversion"; // 生产版本
    public static final String PBPROCESSROUTE = "pbprocessroute"; // 工艺路线
    public static final String PBTRANSACTIONTYPE = "pbtransactiontype"; // 事务类型
    public static final String PBRESTRUCTURQTY = "pbrestructurqty"; // 改制量
    /**
     * The pb side keeps both a restructure quantity and a restructurable quantity, while the pa
     * side declares only PARESTRUCTURQTY.
     */
    public static final String PBCANRESTRUCTURQTY = "pbcanrestructurqty"; // 可改制量
    /**
     * These three keys together identify one source bill row: its id, its entry id and its number.
     */
    public static final String PBORDERID = "pborderid"; // 来源单据Id
    public static final String PBORDERENTRYID = "pborderentryid"; // 来源单据行Id
    public static final String PBORDERNUMBER = "pbordernumber"; // 来源单据单号

    public static final String PAMFTMATERIAL = "pamftmaterial"; // 组装物料
    public static final String PAMATERIAL = "pamaterial"; // 物料
    public static final String PAUNIT = "paunit"; // 单位
    public static final String PACONFIGUREDCODE = "paconfiguredcode"; // 配置编码
    public static final String PATRACKNUMBER = "patracknumber"; // 跟踪号
    public static final String PAPRODUCEDEPT = "paproducedept"; // 生产部门
    /**
     * PBBOM, the matching key for the pb side, is declared later inside this pa block rather than
     * with the other pb keys.
     */
    public static final String PABOM = "pabom"; // BOM版本
    public static final String PAMANUVERSION = "pamanuversion"; // 生产版本
    public static final String PAPROCESSROUTE = "paprocessroute"; // 工艺路线
    public static final String PATRANSACTIONTYPE = "patransactiontype"; // 事务类型
    public static final String PARESTRUCTURQTY = "parestructurqty"; // 改制量
    public static final String PAWORKCENTER = "paworkcenter"; // 工作中心
    public static final String PAPLANBEGINTIME = "paplanbegintime"; // 计划开工时间
    public static final String PAPLANENDTIME = "paplanendtime"; // 计划完工时间
    /**
     * Processing status and result exist only on the pa side; no pb key carries them.
     */
    public static final String PADEALSTATUS = "padealstatus"; // 处理状态
    public static final String PADEALRESULT = "padealresult"; // 处理结果
    public static final String PAPLANPREPARETIME = "paplanpreparetime"; // 计划投产时间
    public static final String PABIZTYPE = "pabiztype"; // 业务类型
    public static final String PBBOM = "pbbom"; // BOM
    public static final String PAAUXPROPERTY = "paauxproperty"; // 辅助属性
    /**
     * The pa side links to its order through this entry key, whereas the pb side uses PBORDERID,
     * PBORDERENTRYID and PBXORDERID.
     */
    public static final String PAORDERENTRYID = "paorderentryid";// 订单分录
    public static final String PBAUXPROPERTY = "pbauxproperty"; // 辅助属性
    /**
     * A separate key from PBORDERID even though both hold an order; reading one in place of the
     * other addresses a different field.
     */
    public static final String PBXORDERID = "pbxorderid";// 订单
    public static final String PBBDPROJECT = "pbbdproject"; // 项目
    public static final String PABDPROJECT = "pabdproject"; // 项目
    public static final String PBWBS = "pbwbs"; // wbs
    public static final String PAWBS = "pawbs"; // wbs
    public static final String PBREQUIRETYPE = "pbrequiretype"; // 需求类型
    public static final String PAREQUIRETYPE = "parequiretype"; // 需求类型
    /**
     * The cost organization, warehouse, location, material and ratio keys appear only on the pa
     * side.
     */
    public static final String PACOSTORG = "pacostorg"; // 成本组织
    public static final String PACOSTWAREHOUSE = "pacostwarehouse"; // 成本仓库
    public static final String PACOSTLOCATION = "pacostlocation"; // 成本库位
    public static final String PACOSTMATERIAL = "pacostmaterial"; // 成本物料
    public static final String PACOSTRATIO = "pacostratio"; // 成本比例
    /**
     * Carries no side prefix, so it is a header field of the bill rather than a column of either
     * side.
     */
    public static final String STARTNEWBILL = "startnewbill"; // 自动下发其他单据

    /**
     * Columns of this grid start with diff.
     */
    public static final String DIFFRETURNSTOCKENTRY = "diffreturnstockentry";// 异常未超领软退料分录
    /**
     * Columns of this grid start with ext, not with extra, which matters when searching for them.
     */
    public static final String EXTRAFEEDSTOCKENTRY = "extrafeedstockentry";// 多余超领软退料

    public static final String SOURCEORDEREXECUTE = "sourceorderexecute"; // 来源订单执行单

    public static final String PARESTRUCTUROPRNO = "parestructuroprno"; // 组装改制工序

    /**
     * The pb and pa ECN cost centre keys differ only in their prefix.
     */
    public static final String PBECOSTCENTER = "pbecostcenter"; // ecn成本中心

    public static final String PAECOSTCENTER = "paecostcenter"; // ecn成本中心

    /**
     * A different key from REASON, so the bill holds two separate reason fields.
     */
    public static final String RESREASON = "resreason";// 原因说明

    // 退料
    public static final String PBSUPPLYORG = "pbsupplyorg";// 采购组织
    public static final String PBWAREHOUSE = "pbwarehouse";// 仓库
    public static final String PBLOCATION = "pblocation";// 库位

    // 受控更改（改制）
    public static final String SEQ = "seq";// 序号（拆件）
    /**
     * The to keys mirror the src keys further down for change type, operation number, unit,
     * operation, description, parent, machining type, organization, work centre, control strategy,
     * capacity, status, plan times, process sequence and source type. Only to adds workshop,
     * storage point, inspection type and processing organization.
     */
    public static final String TOCHANGETYPE = "tochangetype";// 更改类型（拆件）
    public static final String TOOPRNO = "tooprno";// 工序号（拆件）
    public static final String TOOPRUNIT = "tooprunit";// 单位（拆件）
    public static final String TOOPROPERATION = "tooproperation";// 工序（拆件）
    public static final String TOOPRDESCRIPTION = "tooprdescription";// 描述（拆件）
    public static final String TOOPRPARENT = "tooprparent";// 母件料品（拆件）
    public static final String TOMACHININGTYPE = "tomachiningtype";// 加工类型（拆件）
    public static final String TOOPRORG = "tooprorg";// 生产组织（拆件）
    public static final String TOOPRWORKCENTER = "tooprworkcenter";// 工作中心（拆件）
    public static final String TOOPRCTRLSTRATEGY = "tooprctrlstrategy";// 控制策略（拆件）
    public static final String TOOPRQTY = "tooprqty";// 标准产能（拆件）
    public static final String TOOPRSTATUS = "tooprstatus";// 工序状态（拆件）
    public static final String TOPLANBEGINTIME = "toplanbegintime";// 计划开始时间（拆件）
    public static final String TOPLANFINISHTIME = "toplanfinishtime";// 计划完成时间（拆件）
    public static final String TOPROCESSSEQNAME = "toprocessseqname";// 工艺段（拆件）
    public static final String TOPROCESSSEQTYPE = "toprocessseqtype";// 工艺段类型（拆件）
    public static final String TOOPRWORKSHOP = "tooprworkshop";// 车间（拆件）
    public static final String TOSTORAGEPOINT = "tostoragepoint";// 完工入库点（拆件）
    public static final String TOINSPECTIONTYPE = "toinspectiontype";// 报检方式（拆件）
    public static final String TOSOURCETYPE = "tosourcetype";// 来源类型（拆件）
    public static final String TOPROCESSORG = "toprocessorg";// 加工组织（拆件）

    // 退料
    public static final String RETMFTMATERIAL = "retmftmaterial";// 拆件物料
    public static final String RETCONFIGUREDCODE = "retconfiguredcode";// 配置编码
    public static final String RETOPRNO = "retoprno";// 工序号
    public static final String RETUNIT = "retunit";// 单位
    public static final String RETOPROPERATION = "retoproperation";// 工序
    public static final String RETOPRDESCRIPTION = "retoprdescription";// 描述
    public static final String RETOPRPARENT = "retoprparent";// 母件物料
    public static final String RETPROCESSSEQNAME = "retprocessseqname";// 工艺段
    public static final String RETPROCESSSEQTYPE = "retprocessseqtype";// 工艺段类型
    /**
     * The ret grid's warehouse and supply organization keys end in id, unlike PBWAREHOUSE and
     * PBSUPPLYORG on the pb side.
     */
    public static final String RETWAREHOUSEID = "retwarehouseid";// 仓库
    public static final String RETSUPPLYORGID = "retsupplyorgid";// 采购组织
    public static final String RETISSUEMODE = "retissuemode";// 发料类型
    public static final String RETQTYTYPE = "retqtytype";// 用量类型
    public static final String RETMATERIAL = "retmaterial";// 物料
    /**
     * Returnable, this-time and required return quantities are kept as three separate columns.
     */
    public static final String RETCANRETURNQTY = "retcanreturnqty";// 可退量
    public static final String RETTHISRETURNQTY = "retthisreturnqty";// 本次退料量（基本单位）
    public static final String RETDEMANDQTY = "retdemandqty";// 需退量
    public static final String RETORDERID = "retorderid";// 来源单据
    public static final String RETORDERENTRYID = "retorderentryid";// 母件订单分录
    public static final String RETMFTECHNICSID = "retmftechnicsid";// 工艺路线ID
    public static final String RETMFTECHNICSENTRYID = "retmftechnicsentryid";// 工序分录
    public static final String RETSTOCKID = "retstockid";// 备料单
    public static final String RETSTOCKENTRYID = "retstockentryid";// 备料单分录
    public static final String RETBOMID = "retbomid";// BOM
    public static final String RETBOMENTRYID = "retbomentryid";// BOM分录
    public static final String RETMATERIALUNITID = "retmaterialunitid";// 物料单位
    /**
     * The unit conversion is stored as a numerator column and a denominator column rather than one
     * ratio. The scrap, mrq, diff and ext grids repeat the same pair under their own prefixes.
     */
    public static final String RETQTYNUMERATOR = "retqtynumerator";// 物料单位->基础单位的转换分子
    public static final String RETQTYDENOMINATOR = "retqtydenominator";// 物料单位->基础单位的转换分母
    /**
     * The received and planned return quantities are both base-unit columns, separate from the
     * this-time return quantity above.
     */
    public static final String RETRECEIVEDBASEQTY = "retreceivedbaseqty";// 领料数量(基础单位)
    public static final String RETPLANRETURNBASEQTY = "retplanreturnbaseqty";// 计划退料数量(基础单位)
    public static final String RETSUPPLYMODE = "retsupplymode";// 供料方式
    public static final String RETSUPPLIERID = "retsupplierid";// 供应商
    /**
     * The ret grid has a location column; the scrap grid below declares none.
     */
    public static final String RETLOCATION = "retlocation";// 库位
    public static final String RETAUXPROPERTYID = "retauxpropertyid";// 辅助属性
    /**
     * Each entry grid, including to and src, has its own source type key, so setting it on one
     * grid leaves the others untouched.
     */
    public static final String RETSOURCETYPE = "retsourcetype";// 来源类型


    // 报废
    public static final String SCRAPOPRNO = "scrapoprno";// 工序号
    public static final String SCRAPOPROPERATION = "scrapoproperation";// 工序
    public static final String SCRAPOPRDESCRIPTION = "scrapoprdescription";// 描述
    public static final String SCRAPOPRPARENT = "scrapoprparent";// 母件物料
    public static final String SCRAPPROCESSSEQNAME = "scrapprocessseqname";// 工艺段
    public static final String SCRAPPROCESSSEQTYPE = "scrapprocessseqtype";// 工艺段类型
    public static final String SCRAPMFTMATERIAL = "scrapmftmaterial";// 拆件物料
    public static final String SCRAPMATERIAL = "scrapmaterial";// 物料
    public static final String SCRAPCANWASTEQTY = "scrapcanwasteqty";// 可报废量
    public static final String SCRAPTHISWASTEQTY = "scrapthiswasteqty";// 本次报废量
    public static final String SCRAPUNIT = "scrapunit";// 单位
    public static final String SCRAPDEMANDQTY = "scrapdemandqty";// 需报废量（基本单位）
    public static final String SCRAPWAREHOUSEID = "scrapwarehouseid";// 仓库
    public static final String SCRAPSUPPLYORGID = "scrapsupplyorgid";// 采购组织
    public static final String SCRAPISSUEMODE = "scrapissuemode";// 发料类型
    public static final String SCRAPCONFIGUREDCODE = "scrapconfiguredcode";// 配置编码
    public static final String SCRAPQTYTYPE = "scrapqtytype";// 用量类型
    public static final String SCRAPORDERID = "scraporderid";// 来源单据
    public static final String SCRAPORDERENTRYID = "scraporderentryid";// 母件订单分录
    public static final String SCRAPMFTECHNICSID = "scrapmftechnicsid";// 工艺路线ID
    public static final String SCRAPMFTECHNICSENTRYID = "scrapmftechnicsentryid";// 工序分录
    public static final String SCRAPSTOCKID = "scrapstockid";// 备料单
    public static final String SCRAPSTOCKENTRYID = "scrapstockentryid";// 备料单分录
    public static final String SCRAPBOMID = "scrapbomid";// BOM
    public static final String SCRAPBOMENTRYID = "scrapbomentryid";// BOM分录
    /**
     * The value lacks the id suffix that RETMATERIALUNITID carries, so the two grids' unit keys
     * cannot be built from one shared suffix.
     */
    public static final String SCRAPMATERIALUNIT = "scrapmaterialunit";// 物料单位
    public static final String SCRAPQTYNUMERATOR = "scrapqtynumerator";// 物料单位->基础单位的转换分子
    public static final String SCRAPQTYDENOMINATOR = "scrapqtydenominator";// 物料单位->基础单位的转换分母
    public static final String SCRAPRECEIVEDBASEQTY = "scrapreceivedbaseqty";// 领料数量(基础单位)
    public static final String SCRAPPLANRETURNBASEQTY = "scrapplanreturnbaseqty";// 计划报废数量(基础单位)
    public static final String SCRAPSUPPLYMODE = "scrapsupplymode";// 供料方式
    public static final String SCRAPSUPPLIERID = "scrapsupplierid";// 供应商
    public static final String SCRAPAUXPROPERTYID = "scrapauxpropertyid";// 辅助属性
    public static final String SCRAPSOURCETYPE = "scrapsourcetype";// 来源类型

    // 补料
    public static final String MRQOPRNO = "mrqoprno";// 工序号
    public static final String MRQOPROPERATION = "mrqoproperation";// 工序
    public static final String MRQOPRDESCRIPTION = "mrqoprdescription";// 描述
    public static final String MRQOPRPARENT = "mrqoprparent";// 母件物料
    public static final String MRQPROCESSSEQNAME = "mrqprocessseqname";// 工艺段
    public static final String MRQPROCESSSEQTYPE = "mrqprocessseqtype";// 工艺段类型
    public static final String MRQMFTMATERIAL = "mrqmftmaterial";// 拆件物料
    public static final String MRQMATERIAL = "mrqmaterial";// 物料
    public static final String MRQQTY = "mrqqty";// 补料量
    public static final String MRQDEMANDQTY = "mrqdemandqty";// 需补料量（基本单位）
    public static final String MRQWAREHOUSEID = "mrqwarehouseid";// 仓库
    public static final String MRQSUPPLYORGID = "mrqsupplyorgid";// 采购组织
    public static final String MRQISSUEMODE = "mrqissuemode";// 发料类型
    public static final String MRQCONFIGUREDCODE = "mrqconfiguredcode";// 配置编码
    public static final String MRQQTYTYPE = "mrqqtytype";// 用量类型
    public static final String MRQBOMID = "mrqbomid";// BOM
    public static final String MRQBOMENTRYID = "mrqbomentryid";// BOM分录
    public static final String MRQBASEUNITID = "mrqbaseunitid";// 基础单位
    public static final String MRQQTYNUMERATOR = "mrqqtynumerator";// 物料单位->基础单位的转换分子
    public static final String MRQQTYDENOMINATOR = "mrqqtydenominator";// 物料单位->基础单位的转换分母
    public static final String MRQUSERATIO = "mrquseratio";// 损耗率
    public static final String MRQFIXSCRAP = "mrqfixscrap";// 固定损耗
    public static final String MRQSCRAPRATE = "mrqscraprate";// 报废率
    /**
     * A separate key from MRQPROCESSSEQNAME, so the feed grid holds both a process sequence and a
     * process sequence name.
     */
    public static final String MRQPROCESSSEQ = "mrqprocessseq";// 工艺段，投料工序
    public static final String MRQSUPPLYMODE = "mrqsupplymode";// 供料方式
    public static final String MRQSUPPLIERID = "mrqsupplierid";// 供应商
    public static final String MRQAUXPROPERTYID = "mrqauxpropertyid";// 辅助属性
    public static final String MRQSOURCETYPE = "mrqsourcetype";// 来源类型

    // 受控更改（拆件）
    public static final String SRCOPRPARENT = "srcoprparent";//物料
    public static final String SRCOPRNO = "srcoprno";// 工序号
    public static final String SRCOPRORG = "srcoprorg";// 生产组织
    public static final String SRCOPRWORKCENTER = "srcoprworkcenter";// 工作中心
    public static final String SRCOPROPERATION = "srcoproperation";// 工序
    public static final String SRCOPRDESCRIPTION = "srcoprdescription";// 描述
    public static final String SRCOPRCTRLSTRATEGY = "srcoprctrlstrategy";// 控制策略
    public static final String SRCOPRSTATUS = "srcoprstatus";// 工序状态
    public static final String SRCOPRQTY = "srcoprqty";// 标准产能
    public static final String SRCPLANBEGINTIME = "srcplanbegintime";// 计划开始时间
    public static final String SRCPLANFINISHTIME = "srcplanfinishtime";// 计划完成时间
    public static final String SRCCHANGETYPE = "srcchangetype";// 更改类型
    public static final String SRCOPRUNIT = "srcoprunit";//产量单位
    public static final String SRCCHANGEQTY = "srcchangeqty";//变更数量，基本单位数量
    public static final String SRCMFTECHNICSENTRYID = "srcmftechnicsentryid";//生产工艺路线分录主键
    public static final String SRCORDERID = "srcorderid";//来源单据主键
    public static final String SRCORDERENTRYID = "srcorderentryid";//来源单据行主键
    public static final String SRCMFTECHNICSID = "srcmftechnicsid";//生产工艺ID
    public static final String SRCMACHININGTYPE = "srcmachiningtype";//加工类型
    public static final String SRCPROCESSSEQNAME = "srcprocessseqname";//工艺段
    public static final String SRCPROCESSSEQTYPE = "srcprocessseqtype";// 工艺段类型
    public static final String SRCOPRTOTALREPORTQTY = "srcoprtotalreportqty";//报工数量
    public static final String SRCSOURCETYPE = "srcsourcetype";// 来源类型

    // 异常未超领软退料
    public static final String DIFFMFTMATERIAL = "diffmftmaterial";//拆件前物料
    public static final String DIFFMATERIAL = "diffmaterial";//物料
    public static final String DIFFAUXPROPERTYID = "diffauxpropertyid";// 辅助属性
    public static final String DIFFMATERIALUNITID = "diffmaterialunitid";//领料单位
    public static final String DIFFQTYNUMERATOR = "diffqtynumerator";//物料单位->基础单位的转换分子
    public static final String DIFFQTYDENOMINATOR = "diffqtydenominator";//物料单位->基础单位的转换分母
    public static final String DIFFRECEIVEDBASEQTY = "diffreceivedbaseqty";//领料数量(基础单位)
    public static final String DIFFPLANRETURNBASEQTY = "diffplanreturnbaseqty";// 计划退料数量(基础单位)
    public static final String DIFFSUPPLYORGID = "diffsupplyorgid";//采购组织
    public static final String DIFFOPRPARENT = "diffoprparent";       // 母件物料
    public static final String DIFFOPRNO = "diffoprno";               // 工序号
    public static final String DIFFQTYTYPE = "diffqtytype";//用量类型
    public static final String DIFFRETURNTYPE = "diffreturntype";// 退料类型
    public static final String DIFFRETURNREASON = "diffreturnreason";// 退料原因
    public static final String DIFFUSERATIO = "diffuseratio";// 分子比例
    public static final String DIFFWAREHOUSE = "diffwarehouse";// 仓库
    /**
     * The location value keeps retlocation in its suffix, and EXTRETLOCATION in the ext grid does
     * the same.
     */
    public static final String DIFFRETLOCATION = "diffretlocation"; // 库位
    /**
     * Requirement type, project, WBS, track number and configured code repeat here and in the ext
     * grid, matching the keys of the same name on the pb and pa sides.
     */
    public static final String DIFFREQUIRETYPE = "diffrequiretype"; // 需求类型
    public static final String DIFFBDPROJECT   = "diffbdproject"; // 项目号
    public static final String DIFFWBS = "diffwbs";// wbs
    public static final String DIFFTRACKNUMBER = "difftracknumber";// 跟踪号
    public static final String DIFFCONFIGUREDCODE = "diffconfiguredcode";//配置编码
    public static final String DIFFSOURCETYPE = "diffsourcetype";//来源类型
    public static final String DIFFSUPPLYMODE = "diffsupplymode";//供料方式
    public static final String DIFFSUPPLIERID = "diffsupplierid";//供应商
    /**
     * The issue batch and the on-hand inventory keys appear only in the diff and ext grids.
     */
    public static final String DIFFBATCHNO = "diffbatchno";//发料批次
    public static final String DIFFMATERIELINV =  "diffmaterielinv";//即时库存

    /**
     * The ext grid's columns match the diff grid's, except that a planned feed quantity and feed
     * reason replace the received quantity, return quantity, return type and return reason.
     */
    public static final String EXTMFTMATERIAL = "extmftmaterial";//拆件前物料
    public static final String EXTMATERIAL = "extmaterial";//物料
    public static final String EXTAUXPROPERTYID = "extauxpropertyid";// 辅助属性
    public static final String EXTMATERIALUNITID = "extmaterialunitid";//领料单位
    public static final String EXTQTYNUMERATOR = "extqtynumerator";//物料单位->基础单位的转换分子
    public static final String EXTQTYDENOMINATOR = "extqtydenominator";//物料单位->基础单位的转换分母
    public static final String EXTUSERATIO = "extuseratio";// 分子比例
    /**
     * The only quantity column in the ext grid, held in base units like the diff grid's planned
     * return quantity.
     */
    public static final String EXTPLANFEEDBASEQTY = "extplanfeedbaseqty";//计划补料数量(基础单位)
    public static final String EXTFEEDREASON = "extfeedreason";// 补料原因
    public static final String EXTSUPPLYORGID = "extsupplyorgid";// 采购组织
    public static final String EXTWAREHOUSE = "extwarehouse";// 仓库
    public static final String EXTRETLOCATION = "extretlocation"; // 库位
    public static final String EXTREQUIRETYPE = "extrequiretype"; // 需求类型
    public static final String EXTBDPROJECT   = "extbdproject"; // 项目号
    public static final String EXTWBS = "extwbs";// wbs
    public static final String EXTTRACKNUMBER = "exttracknumber";// 跟踪号
    public static final String EXTCONFIGUREDCODE = "extconfiguredcode";//配置编码
    public static final String EXTOPRPARENT = "extoprparent";       // 母件物料
    public static final String EXTOPRNO = "extoprno";               // 工序号
    public static final String EXTQTYTYPE = "extqtytype";//用量类型
    public static final String EXTSOURCETYPE = "extsourcetype";//来源类型
    public static final String EXTSUPPLYMODE = "extsupplymode";//供料方式
    public static final String EXTSUPPLIERID = "extsupplierid";//供应商
    public static final String EXTBATCHNO    = "extbatchno";//发料批次
    /**
     * Last key of the ext grid, paired with DIFFMATERIELINV.
     */
    public static final String EXTMATERIELINV =  "extmaterielinv";//即时库存

}
