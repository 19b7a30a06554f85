/*
 * Stores a user's favourite titles as rows tied to a title id and a parent user id, using
 * ORMLite's BaseDaoImpl. FindFavoriteForTitleIdByUser is the shared lookup. Recording, existence
 * checks, removal and the server sync each call it first, then update the row it finds or build a
 * new one. Database errors are printed and turned into null or false results instead of being
 * thrown. That includes the createOrUpdate override that the record and sync paths write through.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.FavoriteTitleSSO;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.server.items.PreferencesTitleServerItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;

public class FavoriteTitleSSODAO extends BaseDaoImpl<FavoriteTitleSSO, Long> {
	
	public FavoriteTitleSSODAO(ConnectionSource cs, Class<FavoriteTitleSSO> cls) throws SQLException {
		super(cs, cls);
	}
	
	/**
	 * Returns null, not an empty list, when the query throws.
	 */
	public List<FavoriteTitleSSO> findAll() {
		List<FavoriteTitleSSO> favoriteTitleSSO = null;
		try {
			favoriteTitleSSO = this.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return favoriteTitleSSO;
	}
	
	/**
	 * Returns null for a null user or on a query error. For a user, returns the rows whose
	 * parentUser field equals the user's id, or an empty list if the query gave none.
	 */
	public List<FavoriteTitleSSO> findAllByUser(final User user) {
		List<FavoriteTitleSSO> favoriteTitleSSO =null;
		
		try {
			Map<String,Object> params = new HashMap<String,Object>();
			
			if(user != null) {
				params.put("parentUser", user.getUserId());
				favoriteTitleSSO = this.queryForFieldValuesArgs(params);
			
				if (favoriteTitleSSO == null) {
					favoriteTitleSSO = new ArrayList<FavoriteTitleSSO>();
				}
			}
		
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return favoriteTitleSSO;
	}
	
	/**
	 * Upserts the favourite for this title and user, stamping it with the current time and the
	 * given last publication id. user must be non-null because its id is read unconditionally. The
	 * result is true even when the write fails, since createOrUpdate here catches SQLException and
	 * returns null.
	 */
	public boolean recordFavoriteForTitleIdForUser(final long titleId, final long lastPublicationId, final User user) {

		
		//Update
		// Recherche si on a deja un "favoriteTitleSSO" enregistré pour cette requete
		FavoriteTitleSSO favoriteTitleSSO_NewExisting =  FindFavoriteForTitleIdByUser(titleId, user);
		
		// Si existant = update
		if (favoriteTitleSSO_NewExisting ==null ) { //non existing
			favoriteTitleSSO_NewExisting = new FavoriteTitleSSO(); 
		}
		favoriteTitleSSO_NewExisting.setTitleId(titleId);
		favoriteTitleSSO_NewExisting.setCreationDate(new Date());
		favoriteTitleSSO_NewExisting.setLastPublicationId(lastPublicationId);
		favoriteTitleSSO_NewExisting.setUserParentId(user.getUserId());
		

		//Update ou insert
		this.createOrUpdate(favoriteTitleSSO_NewExisting);
		
		return true;
		
	}
	
	/**
	 * False both when no row matches and when the lookup hits a database error.
	 */
	public boolean favoriteExistsForTitleId(final long titleId, final User user) {
		FavoriteTitleSSO favoriteTitleSSO_Existing =  FindFavoriteForTitleIdByUser(titleId, user);
		if (favoriteTitleSSO_Existing != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Also true when no row matches. Only the first matching row is deleted, and the result is
	 * false only if deleteById throws.
	 */
	public boolean removeFavoriteForTitleId(final long titleId, final User user) {
		boolean resultOk = true;
		
		try {
			FavoriteTitleSSO favoriteTitleSSO_Existing =  FindFavoriteForTitleIdByUser(titleId, user);
			if (favoriteTitleSSO_Existing != null)
					this.deleteById(favoriteTitleSSO_Existing.getId());
		} catch (SQLException e) {
			resultOk = false;
			e.printStackTrace();
		}
		
		return resultOk;
	}
	
	public boolean updateFavoriteTitlesFromServerItems(final JSONArray titles, final User user) {
		boolean resultOk = true;
		
		try {

			// callBatchTasks runs the whole loop as one ORMLite batch. JSON or other exceptions
			// escape the callable and are caught below, making the result false. Per-row write
			// errors are caught by createOrUpdate and do not stop the loop.
			resultOk = callBatchTasks(new Callable<Boolean>() {
				
				public Boolean call() throws Exception {
					
					for (int i = 0; i < titles.length(); ++i) {
						PreferencesTitleServerItem titleDetailServerItem = new PreferencesTitleServerItem(titles.getJSONObject(i));
						
						// The existing row is reused when present so it is updated in place;
						// otherwise a new object is built.
						FavoriteTitleSSO favoriteTitleSSO =new FavoriteTitleSSO();
						//Update
						// Recherche si on a deja un "favoriteTitleSSO" enregistré pour cette requete
						FavoriteTitleSSO favoriteTitleSSO_Existing =  FindFavoriteForTitleIdByUser(titleDetailServerItem.getTitleId(), user);
						if (favoriteTitleSSO_Existing != null)
							favoriteTitleSSO = favoriteTitleSSO_Existing;
						
						// With a null user the lookup above matches the title for any user, and
						// the parent user id is left as it was.
						if (user != null)
							favoriteTitleSSO.setUserParentId(user.getUserId());
						favoriteTitleSSO.setTitleId(titleDetailServerItem.getTitleId());
						// Unlike recordFavoriteForTitleIdForUser, the creation date comes from the
						// server item, not the current time.
						favoriteTitleSSO.setCreationDate(titleDetailServerItem.getCreationDate());
						// The last publication id is never taken from the server: an existing row
						// keeps its own, and a new row gets none here.
						if ((favoriteTitleSSO_Existing !=null) && (favoriteTitleSSO_Existing.getLastPublicationId() !=null) ) {
							favoriteTitleSSO.setLastPublicationId(favoriteTitleSSO_Existing.getLastPublicationId());
						}
					
						//Update ou insert
						createOrUpdate(favoriteTitleSSO);
					
						
					}
					return true;
				}
			});
			
		} catch (Exception e) {
			resultOk = false;
			e.printStackTrace();
		}
		
		return resultOk;
	}
	
	/**
	 * Returns the first row matching titleId and, when user is non-null, parentUser equal to the
	 * user's id. Returns null when nothing matches or the query throws, so callers cannot tell the
	 * two apart.
	 */
	public FavoriteTitleSSO FindFavoriteForTitleIdByUser(final long titleId, final User user) {
		FavoriteTitleSSO favoriteTitleSSO = null;
		
		try {
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("titleId", titleId);
			
			if (user != null)
				params.put("parentUser", user.getUserId());
			
			List<FavoriteTitleSSO> favoriteTitleSSO_LIST = this.queryForFieldValuesArgs(params);
			if((favoriteTitleSSO_LIST != null) && (favoriteTitleSSO_LIST.size() > 0)) {
				favoriteTitleSSO = favoriteTitleSSO_LIST.get(0);
			}
		
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return favoriteTitleSSO;
	}
	
	

	/**
	 * Returns ORMLite's status, or null if the write threw SQLException.
	 */
	public CreateOrUpdateStatus createOrUpdate(FavoriteTitleSSO data) {
		CreateOrUpdateStatus status = null;
		try {
			status =  super.createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
}
