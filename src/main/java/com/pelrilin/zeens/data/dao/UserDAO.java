/*
 * Stores User rows for the logged-in user and for followers and followees. These are told apart by
 * the isFollowers and isFollowees flags and tied to an owner through parentUser, which holds the
 * owner's user id. Single lookups return the first match or null, the list methods never return
 * null, and SQLException is printed and swallowed.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDAO extends BaseDaoImpl<User, Long> {

	private List<User> followers;

	public UserDAO(ConnectionSource connectionSource, Class<User> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}	

	/**
	 * Matches on the userId column rather than the DAO's primary key and returns the first hit.
	 */
	public User findUser(long userId){
		User user = null;
		try {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("userId", userId);
			List<User> list = this.queryForFieldValuesArgs(args);
			if (list!=null&&list.size()>0){
				user = list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * Returns whichever row flagged loggedIn the query lists first, or null when no such row
	 * exists.
	 */
	public User getSavedUser(){
		User user = null;
		try {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("loggedIn", true);
			List<User> list = this.queryForFieldValuesArgs(args);
			if (list!=null&&list.size()>0){
				user = list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Removes every row with loggedIn true, not just one, so getSavedUser afterwards returns null
	 * unless the delete failed.
	 */
	public void deleteLastUserConnected() {
		try {
			DeleteBuilder<User,Long> qb = this.deleteBuilder();
			qb.where().eq("loggedIn", true);
			qb.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The delete has no where clause, so followers and followees are removed too.
	 */
	public void deleteAllUsers() {

		try {
			DeleteBuilder<User,Long> qb = this.deleteBuilder();
			qb.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null user is ignored. Only follower rows owned by this user are deleted, so followees and
	 * other users' followers stay.
	 */
	public void deleteAllFollowers(User user) {
		
		if(user==null){
			return;
		}
		
		try {
			DeleteBuilder<User,Long> qb = this.deleteBuilder();

			qb.where().eq("isFollowers", true).and().eq("parentUser", user.getUserId());

			qb.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same as deleteAllFollowers, but for rows flagged isFollowees under this user.
	 */
	public void deleteAllFollowees(User user) {
		
		if(user==null){
			return;
		}
		
		try {
			DeleteBuilder<User,Long> qb = this.deleteBuilder();

			qb.where().eq("isFollowees", true).and().eq("parentUser", user.getUserId());

			qb.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Without a usable user id, the parentUser condition is dropped, so followers of every owner
	 * with the given isPublic value are returned. A null or empty result is replaced by a fresh
	 * list, and errors leave the empty list.
	 */
	public List<User> getFollowers(User user, boolean isPublic) {
		
		List<User> list = new ArrayList<User>();
		if (user == null) {
			return list;
		}
		
		try {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("isFollowers", true);
			args.put("isPublic", isPublic);

			if (user.getUserId() != null && !user.getUserId().equals("")) {
				args.put("parentUser", user.getUserId());
			}
			list = this.queryForFieldValuesArgs(args);
			if (list == null || list.size() == 0) {
				list = new ArrayList<User>();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * Mirrors getFollowers, using the isFollowees flag instead.
	 */
	public List<User> getFollowees(User user, boolean isPublic) {
		
		
		List<User> list = new ArrayList<User>();
		if (user == null) {
			return list;
		}
		
		try {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("isFollowees", true);
			args.put("isPublic", isPublic);
			
			if (user.getUserId() != null && !user.getUserId().equals("")) {
				args.put("parentUser", user.getUserId());
			}
			list = this.queryForFieldValuesArgs(args);
			if (list == null || list.size() == 0) {
				list = new ArrayList<User>();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}

}
