/*
 * Reads and updates the rows that link publications to trends, and the two flags on those rows
 * that mark links as new and as notified. Lookups by field value return the first matching link or
 * null. The join queries return Publication rows by pairing the Publication query builder with a
 * filtered builder on this table; both builders come from the DatabaseManager helper. Bulk updates
 * change a flag on every link row. Each method prints and swallows SQLException and falls back to
 * null, an empty list or zero.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsTrendsJoin;
import com.pelrilin.zeens.data.bean.Trend;
import com.pelrilin.zeens.helpers.DatabaseManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicationsTrendsJoinDAO extends BaseDaoImpl<PublicationsTrendsJoin, Long> {

	private static final ImageLoader imageLoader = ImageLoader.getInstance();
	
	public PublicationsTrendsJoinDAO(ConnectionSource connectionSource, Class<PublicationsTrendsJoin> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * The Publication and Trend objects are passed as values for the foreign columns, which
	 * ORMLite matches by their ids. When several links match, only the first one returned is used.
	 */
	public PublicationsTrendsJoin getPublicationsTrends(Publication publication, Trend trend){
		PublicationsTrendsJoin result = null;
		try {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("trend", trend);
			args.put("publication_id", publication);
			List<PublicationsTrendsJoin> list = this.queryForFieldValues(args);
			if (list.size()>0){
				result = list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public List<Publication> getPublicationsByTrend(Trend trend) {
		
		List<Publication> list = new ArrayList<Publication>();
		
		try {
			QueryBuilder<PublicationsTrendsJoin, Long> qb = DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().queryBuilder();
			QueryBuilder<Publication, Long> qbP = DatabaseManager.getDbManager().getDbHelper().getPublicationDao().queryBuilder();
			
			// The filter sits on the join-table builder, so the inner join keeps only publications
			// linked to this trend. On error the empty list created above is returned.
			qb.where().eq("trend", trend);
			list = qbP.join(qb).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Counts publications that have at least one link flagged isnew whose trend row still exists,
	 * because the extra inner join to Trend drops links to missing trends. The whole list is
	 * loaded only to take its size, the ordering has no effect on the count, and the result is 0
	 * on error.
	 */
	public int getNumberOfPublicationsForTrend() {
		
		List<Publication> list = new ArrayList<Publication>();
		
		try {
			QueryBuilder<PublicationsTrendsJoin, Long> qb = DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().queryBuilder();
			QueryBuilder<Publication, Long> qbP = DatabaseManager.getDbManager().getDbHelper().getPublicationDao().queryBuilder();
			QueryBuilder<Trend, Long> qbT = DatabaseManager.getDbManager().getDbHelper().getTrendDao().queryBuilder();
			
			qb.where().eq("isnew", true);
			qbP.orderBy("publicationId", true);
			qb.join(qbT);
			
			list = qbP.join(qb).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list.size();
	}
	
	/**
	 * This is the same lookup as getPublicationsTrends without the trend condition. For a
	 * publication linked to several trends, it returns whichever link the query lists first.
	 */
	public PublicationsTrendsJoin getPublicationsTrendsByPublication(Publication publication){
		PublicationsTrendsJoin result = null;
		try {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("publication_id", publication);
			List<PublicationsTrendsJoin> list = this.queryForFieldValues(args);
			if (list.size()>0){
				result = list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns publications having a link that is both new and not yet notified. After
	 * setTrendsNotified, this is empty until rows with isNotified false exist again.
	 */
	public List<Publication> getNewPublications() {
		List<Publication> list = new ArrayList<Publication>();
		
		try{
			QueryBuilder<PublicationsTrendsJoin, Long> qb = DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().queryBuilder();
			QueryBuilder<Publication, Long> qbP = DatabaseManager.getDbManager().getDbHelper().getPublicationDao().queryBuilder();
			
			// The isNotified condition is combined with the isnew condition through and().
			qb.where().eq("isnew", true)
					.and().eq("isNotified", false);
			list = qbP.join(qb).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * There is no where clause, so isnew becomes false on every link row. Afterwards only rows
	 * later written with isnew true count as new here.
	 */
	public void setNewTrends(){
		try {
			UpdateBuilder<PublicationsTrendsJoin,Long> ub = this.updateBuilder();
			ub.updateColumnValue("isnew", false);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks every link row as notified in one statement, whatever its isnew value.
	 */
	public void setTrendsNotified(){
		try {
			UpdateBuilder<PublicationsTrendsJoin,Long> ub = this.updateBuilder();
			ub.updateColumnValue("isNotified", true);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This runs raw SQL against the table names directly instead of going through the DAO. Unlike
	 * the other methods it has no catch, so an SQLite error reaches the caller.
	 */
	public void cleanTrends() {
		// removes join rows whose trend no longer exists
		DatabaseManager.getDbManager().getDbHelper().getReadableDatabase().execSQL("delete "+
				" FROM publications_trend_join where trend not in (select id from trend)");
		
	}
	
}
