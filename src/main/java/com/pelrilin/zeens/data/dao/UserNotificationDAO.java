/*
 * Looks up a stored UserNotification by its idUserNotification value.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.UserNotification;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserNotificationDAO extends BaseDaoImpl<UserNotification, Long> {

	public UserNotificationDAO(ConnectionSource connectionSource,
			Class<UserNotification> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * Binds the id as a query argument and returns the first matching row. No match, a null or
	 * empty result, or an SQLException all give null.
	 */
	public UserNotification findUserNotification(String idUserNotification){
		UserNotification result = null;
		
		try {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("idUserNotification", idUserNotification);
			List<UserNotification> list = this.queryForFieldValuesArgs(args);
			
			if (list!=null&&list.size()>0){
				result = list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}

}
