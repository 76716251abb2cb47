/*
 * Adapts the transact product edit form to its context. setBizTypeValue copies the domain tree
 * node selected in the opening list into a business type field. setVisibleByDomain reads the
 * domain of the referenced transaction type and applies one of three private layouts: production,
 * outsourcing or maintenance. Each layout sets explicit visible and hidden groups plus an enable
 * state, so running it again after the transaction type changes overrides the previous layout for
 * the keys it lists.
 */
package kd.bd.mpdm.common.transactproduct.helper;

import java.util.Map;

import kd.bd.mpdm.common.transactproduct.consts.TransactProductConst;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.list.IListView;

/**
 * 事物产品单据界面相关帮助类
 *
 */
public class TransactProductEditHelper {
    /**
     * Static helpers only; no instances.
     */
    private TransactProductEditHelper() {
    }

    /**
     * Acts only when the form was opened from a list view; otherwise the model is left untouched.
     * The value comes from the list's page cache entry "domainid" and is written as-is into the
     * given field.
     */
    public static void setBizTypeValue(IFormView view, IDataModel model, String bizTypeFieldKey) {
        // Looks up the opener's view through the parent page id carried by the show parameter.
        IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        if (parentView instanceof IListView) {
            IPageCache pageCache = ((IPageCache) parentView.getService(IPageCache.class));
            Map<String, String> map = pageCache.getAll();
            String treeNode = map.get("domainid");
            // 排除指定的树节点id
            if (null != treeNode && !"8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(treeNode)) {
                model.setValue(bizTypeFieldKey, treeNode);
            }
        }
    }

    /**
     * 根据业务领域设置字段的可见性和可用性
     *
     * @param view  表单单据
     * @param model 模型
     */
    public static void setVisibleByDomain(IFormView view, IDataModel model) {
        // The field holds a referenced object; when it is null nothing is shown or hidden.
        DynamicObject type = (DynamicObject) model.getValue(TransactProductConst.FIELD_TRANSACTIONTYPE);
        if (null != type) {
            String domain = type.getString("domain");
            // Any domain other than the three listed leaves the current layout as it is.
            switch (domain) {
                case "3": // 生产制造
                    setMFTStyle(view);
                    break;
                case "5": // 委外
                    setOMStyle(view);
                    break;
                case "7": // 设备维护
                    setMROStyle(view);
                    break;
                default:
                    break;
            }
        }
    }

    // 设备维护
    private static void setMROStyle(IFormView view) {
        // Maintenance shows its four specific keys, including the maintenance order type.
        view.setVisible(Boolean.TRUE, TransactProductConst.FIELD_EXPANDSTOCK, TransactProductConst.FIELD_TECHNISSRC,
                TransactProductConst.FIELD_TECHNISRPTDIM, TransactProductConst.MROORDERTYPE);
        // Hides both the production tab and the outsourcing tab, together with every production
        // and outsourcing setting, REPORTAUTODIRECTSEND included.
        view.setVisible(Boolean.FALSE, new String[]{TransactProductConst.TABPAGEAP3,
                TransactProductConst.FIELD_BACKFLUSHMORE, TransactProductConst.FIELD_BACKFLUSHERR,
                TransactProductConst.FIELD_ISPROCEDUREMUST, TransactProductConst.FIELD_ISAUTOWAREHOUSE,
                TransactProductConst.FIELD_SHUTDOWNCONTROL, TransactProductConst.FIELD_ISAUTOCLOSE,
                TransactProductConst.FIELD_ISFORCECLOSE, TransactProductConst.FIELD_ISWAREHOUSQUALITY,
                TransactProductConst.FIELD_PICKBEGINWORK, TransactProductConst.FIELD_STOCKMATERIALS,
                TransactProductConst.FIELD_BOMTYPES, TransactProductConst.FIELD_DEDUCTION,
                TransactProductConst.FIELD_CLOSECLEAR, TransactProductConst.FIELD_MATERIALSOURCE,
                TransactProductConst.FIELD_ISCONSIDERLOSS, TransactProductConst.FIELD_ISREWORK,
                TransactProductConst.FIELD_ISPRECEDINGPROCESS, TransactProductConst.AUDITTRANSMIT,
                TransactProductConst.TABPAGEAP5, TransactProductConst.FIELDSETPANELAP2,
                TransactProductConst.FIELDSETPANELAP3, TransactProductConst.FIELDSETPANELAP4,
                TransactProductConst.FIELDSETPANELAP21, TransactProductConst.TRANSMITBEGINWORK,
                TransactProductConst.ISINNERPROCESS, TransactProductConst.PRODUCTTYPE,
                TransactProductConst.AUTOCLOSEBYPRO, TransactProductConst.ISOFFREQALLOWED,
                TransactProductConst.ISOFFREQUPDATESTOCK, TransactProductConst.FIELD_SHOWJUMP,
                TransactProductConst.PRODUCEDEPT, TransactProductConst.REPORTAUTODIRECTSEND});
        // FIELD_TECHNISRPTDIM is visible here but disabled. The other two styles re-enable
        // FIELD_BACKFLUSHTIME, FIELD_TECHNISRPTDIM and FIELDSETPANELAP22.
        view.setEnable(Boolean.FALSE, TransactProductConst.FIELD_BACKFLUSHTIME,
                TransactProductConst.FIELD_TECHNISRPTDIM, TransactProductConst.FIELDSETPANELAP22);
    }

    // 委外
    private static void setOMStyle(IFormView view) {
        // Outsourcing shows the same settings as production except REPORTAUTODIRECTSEND, plus the
        // outsourcing tab TABPAGEAP5.
        view.setVisible(Boolean.TRUE, TransactProductConst.FIELD_BACKFLUSHMORE, TransactProductConst.FIELD_BACKFLUSHERR,
                TransactProductConst.FIELD_ISPROCEDUREMUST, TransactProductConst.FIELD_ISAUTOWAREHOUSE,
                TransactProductConst.FIELD_SHUTDOWNCONTROL, TransactProductConst.FIELD_ISAUTOCLOSE,
                TransactProductConst.FIELD_ISFORCECLOSE, TransactProductConst.FIELD_ISWAREHOUSQUALITY,
                TransactProductConst.FIELD_PICKBEGINWORK, TransactProductConst.FIELD_STOCKMATERIALS,
                TransactProductConst.FIELD_BOMTYPES, TransactProductConst.FIELD_DEDUCTION,
                TransactProductConst.FIELD_CLOSECLEAR, TransactProductConst.FIELD_MATERIALSOURCE,
                TransactProductConst.FIELD_ISCONSIDERLOSS, TransactProductConst.FIELD_ISREWORK,
                TransactProductConst.FIELD_ISPRECEDINGPROCESS, TransactProductConst.TABPAGEAP5,
                TransactProductConst.FIELDSETPANELAP2, TransactProductConst.FIELDSETPANELAP3,
                TransactProductConst.FIELDSETPANELAP4, TransactProductConst.FIELDSETPANELAP21,
                TransactProductConst.TRANSMITBEGINWORK, TransactProductConst.ISOFFREQALLOWED,
                TransactProductConst.ISOFFREQUPDATESTOCK, TransactProductConst.AUDITTRANSMIT,
                TransactProductConst.ISINNERPROCESS, TransactProductConst.PRODUCTTYPE,
                TransactProductConst.AUTOCLOSEBYPRO, TransactProductConst.FIELD_SHOWJUMP,
                TransactProductConst.PRODUCEDEPT);
        // REPORTAUTODIRECTSEND is hidden here and in maintenance. Production shows it.
        view.setVisible(Boolean.FALSE, TransactProductConst.FIELD_EXPANDSTOCK, TransactProductConst.FIELD_TECHNISSRC,
                TransactProductConst.FIELD_TECHNISRPTDIM, TransactProductConst.MROORDERTYPE,
                TransactProductConst.REPORTAUTODIRECTSEND);

        // Outsourcing also shows the production tab TABPAGEAP3 and three literal keys. No other
        // layout touches "qtysource", "fieldsetpanelap6" or "conversionrule", so they keep the
        // state this call gave them.
        view.setVisible(Boolean.TRUE, "qtysource", "fieldsetpanelap6", TransactProductConst.TABPAGEAP3,
                "conversionrule");
        // Re-enables the keys the maintenance layout disabled, and also enables AUTOCLOSEBYPRO.
        view.setEnable(Boolean.TRUE, TransactProductConst.FIELD_BACKFLUSHTIME, TransactProductConst.FIELD_TECHNISRPTDIM,
                TransactProductConst.AUTOCLOSEBYPRO, TransactProductConst.FIELDSETPANELAP22);
    }

    // 生产
    private static void setMFTStyle(IFormView view) {
        // Production also shows AUDITTRANSMIT, ISINNERPROCESS, PRODUCTTYPE, AUTOCLOSEBYPRO,
        // FIELD_SHOWJUMP, PRODUCEDEPT and REPORTAUTODIRECTSEND, so they return after switching
        // from maintenance.
        view.setVisible(Boolean.TRUE, TransactProductConst.TABPAGEAP3, TransactProductConst.FIELD_BACKFLUSHMORE,
                TransactProductConst.FIELD_BACKFLUSHERR, TransactProductConst.FIELD_ISPROCEDUREMUST,
                TransactProductConst.FIELD_ISAUTOWAREHOUSE, TransactProductConst.FIELD_SHUTDOWNCONTROL,
                TransactProductConst.FIELD_ISAUTOCLOSE, TransactProductConst.FIELD_ISFORCECLOSE,
                TransactProductConst.FIELD_ISWAREHOUSQUALITY, TransactProductConst.FIELD_PICKBEGINWORK,
                TransactProductConst.FIELD_STOCKMATERIALS, TransactProductConst.FIELD_BOMTYPES,
                TransactProductConst.FIELD_DEDUCTION, TransactProductConst.FIELD_CLOSECLEAR,
                TransactProductConst.FIELD_MATERIALSOURCE, TransactProductConst.FIELD_ISCONSIDERLOSS,
                TransactProductConst.FIELD_ISREWORK, TransactProductConst.FIELD_ISPRECEDINGPROCESS,
                TransactProductConst.FIELDSETPANELAP2, TransactProductConst.FIELDSETPANELAP3,
                TransactProductConst.FIELDSETPANELAP4, TransactProductConst.FIELDSETPANELAP21,
                TransactProductConst.TRANSMITBEGINWORK, TransactProductConst.ISOFFREQALLOWED,
                TransactProductConst.ISOFFREQUPDATESTOCK, TransactProductConst.AUDITTRANSMIT,
                TransactProductConst.ISINNERPROCESS, TransactProductConst.PRODUCTTYPE,
                TransactProductConst.AUTOCLOSEBYPRO, TransactProductConst.FIELD_SHOWJUMP,
                TransactProductConst.PRODUCEDEPT, TransactProductConst.REPORTAUTODIRECTSEND);
        // Production hides the maintenance-only keys and the outsourcing tab TABPAGEAP5.
        view.setVisible(Boolean.FALSE, TransactProductConst.FIELD_EXPANDSTOCK, TransactProductConst.FIELD_TECHNISSRC,
                TransactProductConst.FIELD_TECHNISRPTDIM, TransactProductConst.TABPAGEAP5,
                TransactProductConst.MROORDERTYPE);
        // Uses the same enable set as outsourcing, which undoes the disabling done by maintenance.
        view.setEnable(Boolean.TRUE, TransactProductConst.FIELD_BACKFLUSHTIME, TransactProductConst.FIELD_TECHNISRPTDIM,
                TransactProductConst.AUTOCLOSEBYPRO, TransactProductConst.FIELDSETPANELAP22);
    }
}
