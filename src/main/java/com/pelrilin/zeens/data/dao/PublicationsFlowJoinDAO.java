/*
 * Maintains the join rows that place publications in flows, each flow identified by its
 * PublicationsFlowType ordinal in the flow_type column. Readers collect a flow's publications,
 * optionally filtered by put-forward type. Writers add one publication, remove one, or clear a
 * whole flow. findAllPublicationsForOffers joins publications to offers valid today through the
 * DatabaseManager DAOs. SQLExceptions are printed and give empty lists, false, or a null status.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pelrilin.zeens.data.bean.Offer;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.Publication.PublicationsPutForwardType;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.data.bean.PublicationsFlow.PublicationsFlowType;
import com.pelrilin.zeens.data.bean.PublicationsFlowJoin;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.utils.CommonCode;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicationsFlowJoinDAO extends BaseDaoImpl<PublicationsFlowJoin, Long> {
	private static final ImageLoader imageLoader = ImageLoader.getInstance();

	public PublicationsFlowJoinDAO(ConnectionSource cs, Class<PublicationsFlowJoin> cls) throws SQLException {
		super(cs, cls);		
	}
	
	public List<Publication> findAllPublicationsForType(PublicationsFlowType flowType) {
		List<Publication> flowPublications = new ArrayList<Publication>();
		
		try {
			// Publications are added in the order the query returns the join rows, and whatever
			// getPublication returns is added as is.
			List<PublicationsFlowJoin> joins = this.queryForEq("flow_type", flowType.ordinal());
			for (PublicationsFlowJoin join : joins) {
				flowPublications.add(join.getPublication());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return flowPublications;
	}
	
	public List<Publication> findAllPublicationsForTypeAndPutForwardType(PublicationsFlowType flowType, PublicationsPutForwardType putForwardType) {
		List<Publication> flowPublications = new ArrayList<Publication>();
		
		try {
			List<PublicationsFlowJoin> joins = this.queryForEq("flow_type", flowType.ordinal());
			for (PublicationsFlowJoin join : joins) {
				Publication publication = join.getPublication();
				// Null publications are skipped, and the put-forward type is compared by its
				// ordinal.
				if(publication != null && publication.getPutForwardType() == putForwardType.ordinal()) {
					flowPublications.add(publication);
				}	
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return flowPublications;
	}
	
	public void removePublicationOfFlowType(Publication publication, PublicationsFlowType flowType) {
		try {
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("flow_type", flowType.ordinal());
			// The publication object is passed as the value, so the foreign publication_id column
			// is compared with its id. Every row matching both values is deleted.
			params.put("publication_id", publication);
			List<PublicationsFlowJoin> joins = this.queryForFieldValues(params);
			this.delete(joins);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void addPublicationForFlowType(Publication publication, PublicationsFlowType flowType) {
		PublicationsFlowJoin join = new PublicationsFlowJoin();
		// The flow is a new in-memory object carrying only the type ordinal. It is not saved here;
		// only the join row is written.
		PublicationsFlow flow = new PublicationsFlow();
		flow.setType(flowType.ordinal());
		join.setFlow(flow);
		join.setPublication(publication);
		// A write error is caught by createOrUpdate, so callers get no signal of failure.
		this.createOrUpdate(join);
	}
	
	public boolean deleteForFlow(PublicationsFlowType flowType) {
		try {
			// Removes every join row for the type but not the PublicationsFlow row itself, which
			// PublicationsFlowDAO.deleteFlow deletes.
			List<PublicationsFlowJoin> joins = this.queryForEq("flow_type", flowType.ordinal());
			this.delete(joins);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns null instead of throwing when the write fails.
	 */
	public CreateOrUpdateStatus createOrUpdate(PublicationsFlowJoin data) {
		CreateOrUpdateStatus status = null;
		try {
			status =  super.createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	private static void flushPublicationCoverFromCache(final Publication publication) {
		
		if (publication != null) {
			File fileCache = imageLoader.getDiscCache().get(publication.getCover().getCoverUrl());
			if (fileCache != null && fileCache.exists()) {
				fileCache.delete();
			}
			MemoryCacheUtils.removeFromCache(publication.getCover().getCoverUrl(), imageLoader.getMemoryCache());
		}
	}
	
	
	public List<Publication> findAllPublicationsForOffers() {
		List<Publication> flowPublications = new ArrayList<Publication>();
		
		try {		
			
			QueryBuilder<Publication, Long> qbPublication = DatabaseManager.getDbManager().getDbHelper().getPublicationDao().queryBuilder();
			QueryBuilder<Offer  , Long>     qbOffer       = DatabaseManager.getDbManager().getDbHelper().getOfferDao()      .queryBuilder();
			
			// Each offer's start and end dates are cut to year-month-day by SQLite strftime and
			// compared as text with today's formatted date. Both bounds are inclusive, so an offer
			// counts on its first and last day.
			qbOffer.where()
			       .raw("strftime('%Y-%m-%d',startDate) <= '" + CommonCode.getDateFormatter(new Date()) + "'")
			       .and()
			       .raw("strftime('%Y-%m-%d',endDate) >= '" + CommonCode.getDateFormatter(new Date()) + "'");
			 
			// The join keeps only publications linked to at least one offer that passes the date
			// filter.
			flowPublications = qbPublication.join(qbOffer).query();
			
			if(flowPublications!=null) {
			  int nb=flowPublications.size();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return flowPublications;
	}
}
