/*
 * Queries and maintains Trend rows: lookup by tag, listing by publication count, selecting new
 * unnotified trends, setting flags on all rows, and deleting trends that started before yesterday.
 * Errors are printed and swallowed, leaving null, an empty list or an unchanged table.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.Trend;
import com.pelrilin.zeens.utils.CommonCode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrendDAO extends BaseDaoImpl<Trend, Long> {

	public TrendDAO(ConnectionSource connectionSource, Class<Trend> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * queryForFieldValuesArgs binds the tag as a query argument. The first match is returned, or
	 * null when there is none or the query fails.
	 */
	public Trend findTrendByTag(String tag){
		Trend trend = null;
		try {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("tag", tag);
			List<Trend> list = this.queryForFieldValuesArgs(args);
			if (list!=null&&list.size()>0){
				trend = list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return trend;
	}
	
	public List<Trend> findAllTrendsSorted(){
		List<Trend> result = new ArrayList<Trend>();
		
		try {
			QueryBuilder<Trend,Long> qb = this.queryBuilder();
			// false means descending order, so the trend with the largest sizePublication comes
			// first.
			qb.orderBy("sizePublication", false);
			result =  qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<Trend> getNewTrends() {
		List<Trend> list = new ArrayList<Trend>();
		
		try {
			QueryBuilder<Trend,Long> qb = this.queryBuilder();
			// Both conditions are combined with and() on a single where() chain.
			qb.where().eq("isnew", true).and().eq("isNotified", false);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * The cutoff is yesterday. Run on the 10th, it compares against the 9th, so trends starting on
	 * the 8th or earlier are deleted and those from the 9th on are kept. The comparison is
	 * textual, between SQLite's year-month-day string and the output of
	 * CommonCode.getDateFormatter.
	 */
	public void deleteTrends(){
		Calendar cal = Calendar.getInstance();
		Date today = new Date();
		
		cal.setTime(today);
		cal.add(Calendar.DATE,-1);
		today = cal.getTime();
		
		try {
			DeleteBuilder<Trend,Long> qb = this.deleteBuilder();
			qb.where().raw("strftime('%Y-%m-%d',startTime) < '"+CommonCode.getDateFormatter(today)+"'");
			qb.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * There is no where clause, so isnew becomes false on every trend. getNewTrends then returns
	 * nothing until rows with isnew true are stored again.
	 */
	public void setNewTrends(){
		try {
			UpdateBuilder<Trend,Long> ub = this.updateBuilder();
			ub.updateColumnValue("isnew", false);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets isNotified on every trend, which also empties getNewTrends.
	 */
	public void setTrendsNotified(){
		try {
			UpdateBuilder<Trend,Long> ub = this.updateBuilder();
			ub.updateColumnValue("isNotified", true);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
