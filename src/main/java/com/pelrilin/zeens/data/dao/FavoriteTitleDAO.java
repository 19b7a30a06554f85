/*
 * Keeps the favourite titles, optionally tied to a user, together with the last publication id
 * seen for each. Local calls add, test and remove favourites. updateFavoriteTitlesFromServerItems
 * writes one row per JSON entry inside an ORMLite batch call, copying the last publication id and
 * user from an existing favourite with the same title id. createOrUpdate is overridden to print
 * SQL errors and return null, and the batch update turns that null back into an exception so the
 * whole call reports false.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.FavoriteTitle;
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

public class FavoriteTitleDAO extends BaseDaoImpl<FavoriteTitle, Long> {

    public FavoriteTitleDAO(ConnectionSource connectionSource, Class<FavoriteTitle> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns null when the query fails.
     */
    public List<FavoriteTitle> findAll() {
        List<FavoriteTitle> favorites = null;
        try {
            favorites = this.queryForAll();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return favorites;
    }

    /**
     * Filters on parentUser only when a user is given; a null user leaves the map empty. A null
     * result from the query is replaced by an empty list, but a failed query returns null.
     */
    public List<FavoriteTitle> findAllByUser(User user) {
        List<FavoriteTitle> items = null;
        try {
            Map<String, Object> fieldValues = new HashMap<String, Object>();
            if (user != null) {
                fieldValues.put("parentUser", user.getUserId());
            }
            items = this.queryForFieldValuesArgs(fieldValues);
            if (items == null) {
                items = new ArrayList<FavoriteTitle>();
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The row has no user set, and true is returned without checking the result of the save.
     */
    public boolean recordFavoriteForTitleId(long titleId, long lastPublicationId) {
        FavoriteTitle item = new FavoriteTitle();
        item.setTitleId(titleId);
        item.setCreationDate(new Date());
        item.setLastPublicationId(lastPublicationId);
        this.createOrUpdate(item);
        return true;
    }

    /**
     * Ajoute le titre dans les favoris d'un utilisateur
     */
    public boolean recordFavoriteForTitleIdForUser(long titleId, long lastPublicationId, User user) {
        // Without a user nothing is stored and false is returned.
        if (user == null) {
            return false;
        }
        FavoriteTitle item = new FavoriteTitle();
        item.setTitleId(titleId);
        item.setCreationDate(new Date());
        item.setLastPublicationId(lastPublicationId);
        item.setUserParentId(user.getUserId());
        this.createOrUpdate(item);
        return true;
    }

    public boolean favoriteExistsForTitleId(long titleId) {
        boolean exists;
        try {
            // Looks the value up as the primary key; any error counts as not found.
            FavoriteTitle title = this.queryForId(titleId);
            exists = title != null;
        }
        catch (SQLException e) {
            e.printStackTrace();
            exists = false;
        }
        return exists;
    }

    public boolean removeFavoriteForTitleId(long titleId) {
        boolean success;
        try {
            // True means deleteById did not throw, whether or not a row with that id existed.
            this.deleteById(titleId);
            success = true;
        }
        catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public boolean updateFavoriteTitlesFromServerItems(final JSONArray titles) {
        boolean isOk;
        try {
            isOk = this.callBatchTasks(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (int i = 0; i < titles.length(); i++) {
                    	// On récupère les infos du titre souhaité
                        PreferencesTitleServerItem currentServerItem = new PreferencesTitleServerItem(titles.getJSONObject(i));
                        
                        FavoriteTitle current = new FavoriteTitle();
                        // Read before saving so the last seen publication id and the user can be
                        // carried over to the new row.
                        FavoriteTitle favoriForTheSameTitle = FinfFavoriteForTitleId(currentServerItem.getTitleId());

                        current.setTitleId(currentServerItem.getTitleId());
                        current.setCreationDate(currentServerItem.getCreationDate());
                        // The last publication id is copied only when the old row has one; the
                        // user id is copied from any old row, even when that id is null.
                        if (favoriForTheSameTitle != null && favoriForTheSameTitle.getLastPublicationId() != null) {
                            current.setLastPublicationId(favoriForTheSameTitle.getLastPublicationId());
                        }
                        if (favoriForTheSameTitle != null) {
                            current.setUserParentId(favoriForTheSameTitle.getUserParentId());
                        }
                        // The overridden createOrUpdate returns null on an SQL error; throwing
                        // here ends the loop and, through the catch below, makes the method return
                        // false.
                        if (createOrUpdate(current) == null) {
                            throw new SQLException("Favorite title could not be stored: " + currentServerItem.getTitleId());
                        }
                        // FIXME on doit garder le titre du précédent ?
                        // FIXME on doit garder la derniere publi ?
                        // FIXME on doit garder la date d'utilisation ?
                    }
                    return true;
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            isOk = false;
        }
        return isOk;
    }

    /**
     * Matches on the titleId column instead of the primary key and returns the first hit, or null
     * when none exists or the query fails.
     */
    public FavoriteTitle FinfFavoriteForTitleId(long titleId) {
        FavoriteTitle items = null;
        try {
            Map<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("titleId", titleId);
            List<FavoriteTitle> titles = this.queryForFieldValuesArgs(fieldValues);
            if (titles != null && titles.size() > 0) {
                items = titles.get(0);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Callers get null instead of an SQLException when the save fails, so they must check the
     * result.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(FavoriteTitle data) {
        try {
            return super.createOrUpdate(data);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    
}
