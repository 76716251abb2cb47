/*
 * Supplies the field list and the entity key mpdm_transactproduct that the inherited query base
 * uses to load production transaction types. Holds no state and adds no lookup methods of its own.
 */
package kd.bd.mpdm.common.query.impl;

import kd.bd.mpdm.common.query.ITransactionTypeQuery;
import kd.bos.ext.mmc.business.query.impl.MmcBizQueryImpl;

public class TransactionTypeQueryImpl extends MmcBizQueryImpl implements ITransactionTypeQuery {
    @Override
    public String getSelectProperties() {
        StringBuilder sf = new StringBuilder();
        sf.append("id,");
        sf.append("status,");
        sf.append("enable,");
        sf.append("number,");
        sf.append("name,");
        sf.append("bomtypes,");
        sf.append("isreleasetechnis,");
        sf.append("isconsiderloss,");
        sf.append("isproceduremust,");
        sf.append("producttype,");
        sf.append("isprocedure,");
        sf.append("isforceclose,");
        sf.append("closeclear,");
        sf.append("isauditstock,");
        sf.append("isaudittechnis,");
        sf.append("transmitbeginwork,");
        sf.append("pickbeginwork,");
        sf.append("materialsource,");
        sf.append("transactiontype,");
        sf.append("stockmaterials,");
        sf.append("producttype,");
        sf.append("isrework,");
        sf.append("isinnerprocess,");
        sf.append("reportcontrol,");
        sf.append("isreportpick,");
        sf.append("reportcontrolrang,");
        sf.append("isbackflush,");
        sf.append("showjump,");
        sf.append("backflusherr,");
        sf.append("audittransmit,");
        sf.append("deduction,");
        sf.append("versionreq,");
        sf.append("isstockbackflush,");
        sf.append("backflushtime,");
        sf.append("bomexpandconfig,");
        sf.append("producedept,");
        sf.append("mroordertype,");
        // The final entry has no trailing comma; a field appended after it needs a comma added
        // here first.
        sf.append("innerpstype");
        
        return sf.toString();
    }

    @Override
    public String getKeyEntityID() {
        return "mpdm_transactproduct";
    }
}
