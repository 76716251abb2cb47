/*
 * Finds the BOM version that applies to a material right now, and supplies the field list and
 * entity key for bd_bomversion_new to the inherited query base. Both public lookups build their
 * conditions in buildQFilter and query bd_bomversion_new directly, keeping at most one id. They
 * return 0 when nothing matches.
 */
package kd.bd.mpdm.common.query.impl;

import java.util.Date;

import kd.bd.mpdm.common.query.IBomVersionQuery;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ext.mmc.business.query.impl.MmcBizQueryImpl;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BomVersionQueryImpl extends MmcBizQueryImpl implements IBomVersionQuery {
    @Override
    public String getSelectProperties() {
        StringBuilder sf = new StringBuilder();
        sf.append("id,");
        sf.append("number,");
        sf.append("name,");
        sf.append("bomversionrule,");
        sf.append("enable,");
        sf.append("type,");
        sf.append("material,");
        sf.append("effectdate,");
        sf.append("invaliddate");

        return sf.toString();
    }

    @Override
    public String getKeyEntityID() {
        return "bd_bomversion_new";
    }

    @Override
    public Long getBomVersionByMaterial(Long orgID, Long materialID) {
    	// Passing 0L as the rule id means no version-rule condition is added in buildQFilter.
    	return getBomVersionByMaterial(orgID,materialID,0L);
    }
    /**
     * Combines every condition with AND: the material, enable "1", status "C", type "A", and a
     * validity window taken at call time, effectdate <= now < invaliddate. A version whose
     * invaliddate equals the current instant is already excluded.
     */
    private QFilter[] buildQFilter(Long orgID, Long materialID, Long versionRuleId) {
    	Date date = new Date();
        QFilter qFilterMater = new QFilter("material", "=", materialID);
        qFilterMater.and(new QFilter("enable", "=", "1"));
        qFilterMater.and(new QFilter("status", "=", "C"));
        qFilterMater.and(new QFilter("effectdate", "<=", date));
        qFilterMater.and(new QFilter("invaliddate", ">", date));
        qFilterMater.and(new QFilter("type", "=", "A"));
        // A null or 0 rule id leaves the rule unrestricted; any other value narrows the result to
        // that rule.
        if(null!=versionRuleId && !versionRuleId.equals(0L)){
        	qFilterMater.and(new QFilter("bomversionrule", "=", versionRuleId));
        }
    	return new QFilter[]{qFilterMater};
	}
    
	@Override
	public Long getBomVersionByMaterial(Long orgID, Long materialID, Long versionRuleId) {
		// Stays 0 when the query finds no row, so callers get 0 rather than null for "no version".
		Long id = 0L;
		// Sorting by versionname.entryseq descending and taking top(1) keeps only the row with the
		// highest entry sequence, so the loop runs at most once. The try-with-resources block
		// closes the DataSet even if reading a row fails.
		try(DataSet ds = QueryServiceHelper.queryDataSet("mmc-bomversionImpl-getBomVersionByMaterial",getKeyEntityID(),
                "id,versionname.entryseq entryseq", 
                buildQFilter(orgID,materialID,versionRuleId),
                "versionname.entryseq desc").top(1);){
			 while (ds.hasNext()) {
		            Row arow = ds.next();
		            id = arow.getLong("id");
		        } 			
		}
        return id;
	}


}
