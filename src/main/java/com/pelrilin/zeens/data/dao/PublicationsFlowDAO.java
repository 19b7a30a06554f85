/*
 * Keeps flow rows keyed by flow type. The PublicationsFlowType ordinal serves as the Integer id
 * for deletion and as the flow_Type value for lookup.
 */
package com.pelrilin.zeens.data.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.data.bean.PublicationsFlow.PublicationsFlowType;

import java.sql.SQLException;
import java.util.List;

public class PublicationsFlowDAO extends BaseDaoImpl<PublicationsFlow, Integer> {

	public PublicationsFlowDAO(ConnectionSource cs, Class<PublicationsFlow> cls) throws SQLException {
		super(cs, cls);
	}
	
	public boolean deleteFlow(PublicationsFlowType flowType) {
		try {
			// The ordinal serves as the id. The result is true even when no row had that id, since
			// the deleted count is ignored.
			super.deleteById(flowType.ordinal());
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public CreateOrUpdateStatus createOrUpdate(PublicationsFlow data) {
		CreateOrUpdateStatus status = null;
		try {
			status =  super.createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public PublicationsFlow findForFlowType(PublicationsFlowType flowType) {
		PublicationsFlow publicationFlow = null;
		try {
			// Several rows with the same flow type are tolerated: the first is returned and a
			// debug line is logged.
			List<PublicationsFlow> publicationFlows = this.queryForEq("flow_Type", flowType.ordinal());
			if(publicationFlows.size() > 0) {
				publicationFlow = publicationFlows.get(0);
				if(publicationFlows.size() > 1) {
					Log.d(this.getClass().getSimpleName(), "findForFlowType : Too many results for flow type [" + flowType.ordinal() + "]");
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return publicationFlow;
	}

}
