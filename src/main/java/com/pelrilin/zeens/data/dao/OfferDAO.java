/*
 * Looks up offers in three ways: by offer id, through the publication they are joined to, and as
 * the earliest offer not yet notified. The last two build query builders from the DAOs held by
 * DatabaseManager rather than from this instance. Every lookup returns null when nothing matches
 * or on SQLException.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.Offer;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.DatabaseManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferDAO extends BaseDaoImpl<Offer, Long> {
	
	public OfferDAO(ConnectionSource cs, Class<Offer> cls) throws SQLException {
		super(cs, cls);
	}
	
	/**
	 * Matches the offerId field through a field-value query rather than queryForId, and takes the
	 * first match.
	 */
	public Offer findOffer(long offerId) {
		Offer offer = null;
		try {
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("offerId", offerId);
			List<Offer> offers = this.queryForFieldValuesArgs(params);
			if ((offers != null) && (offers.size() > 0)) {
				offer = offers.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return offer;
	}
	
	public Offer findOfferForPublication(long publicationId, long titleId) {
		List<Long> ids = new ArrayList<Long>();
		Offer freshOffer = null;
		
		try {
			QueryBuilder<Publication, Long> publicationIDQB = DatabaseManager.getDbManager().getDbHelper().getPublicationDao().queryBuilder();
			QueryBuilder<Offer, Long> freshOfferQB = DatabaseManager.getDbManager().getDbHelper().getOfferDao().queryBuilder();
			// The publication builder is filtered on both publicationId and titleId. Joining it
			// limits offers to those linked to a matching publication through ORMLite's
			// foreign-field join.
			publicationIDQB.where().eq("publicationId", publicationId)
			               .and().eq("titleId", titleId);
			freshOfferQB.join(publicationIDQB).query();
			List<Offer> fresh_offers = freshOfferQB.query();
			if(fresh_offers.size() != 0) {
				freshOffer = freshOfferQB.query().get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return freshOffer;
	}
	
	public Offer getOfferNotNotified() {
		List<Offer> offers = new ArrayList<Offer>();
		Offer freshOffer = null;
		
		try {
			QueryBuilder<Offer, Long> freshOfferQB = DatabaseManager.getDbManager().getDbHelper().getOfferDao().queryBuilder();
			freshOfferQB.where().eq("isNotified", false);
			// Ascending startDate order makes the result the unnotified offer that starts
			// earliest.
			freshOfferQB.orderBy("startDate", true);
			offers = freshOfferQB.query();
			if(offers.size() != 0) {
				freshOffer = offers.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return freshOffer;
		
		
		
	}
	

}
