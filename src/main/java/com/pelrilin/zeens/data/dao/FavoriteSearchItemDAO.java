/*
 * Stores favourite searches keyed by their keyword text and merges the server's list into them.
 * updateFavoriteSearchesFromServerItems walks a JSON array in one ORMLite batch call and looks up
 * each entry by keywords. It inserts only the entries not yet stored, while existing rows are
 * saved again unchanged. The two lookups return the first row matching the keywords, and one of
 * them also limits the match to one user.
 */
package com.pelrilin.zeens.data.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.FavoriteSearchItem;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.server.items.PreferencesSearchServerItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;

public class FavoriteSearchItemDAO extends BaseDaoImpl<FavoriteSearchItem, Long> {

    public FavoriteSearchItemDAO(ConnectionSource connectionSource, Class<FavoriteSearchItem> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns null when the query fails, after printing and logging the error.
     */
    public List<FavoriteSearchItem> findAll() {
        List<FavoriteSearchItem> items = null;
        try {
            items = this.queryForAll();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Log.e("FavoriteSearchItemDAO", "Erreur", e);
        }

        return items;
    }

    public boolean updateFavoriteSearchesFromServerItems(final JSONArray searches) {
        boolean isOk;
        try {
            isOk = this.callBatchTasks(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (int i = 0; i < searches.length(); i++) {
                        PreferencesSearchServerItem currentServerItem = new PreferencesSearchServerItem(searches.getJSONObject(i));
                        // When a row with these keywords already exists, its dates are not
                        // overwritten by the server values.
                        FavoriteSearchItem current = getFavoriByKeyword(currentServerItem.getKeywords());
                        if (current == null) {
                            current = new FavoriteSearchItem();
                            current.setKeywords(currentServerItem.getKeywords());
                            current.setCreationDate(currentServerItem.getCreationDate());
                            current.setUseDate(currentServerItem.getUseDate());
                        }
                        FavoriteSearchItemDAO.this.createOrUpdate(current);
                    }
                    // Reached only when every entry was parsed and saved; a JSON or database error
                    // leaves the callable, and the catch below sets false.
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
     * Matches on keywords alone, across all users. With several matches the first row the query
     * returns is used, and no match or a query error gives null.
     */
    public FavoriteSearchItem getFavoriByKeyword(String item) {
        List<FavoriteSearchItem> items = new ArrayList<FavoriteSearchItem>();
        FavoriteSearchItem itemReturn = null;
        try {
            QueryBuilder<FavoriteSearchItem, Long> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("keywords", item);
            items = queryBuilder.query();

            if (items.size() != 0) {
                itemReturn = items.get(0);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return itemReturn;
    }

    /**
     * Adds a parentUser filter with the user's id, so the same keywords saved for another user are
     * not returned.
     */
    public FavoriteSearchItem getFavoriByKeyword(String item, User user) {
        List<FavoriteSearchItem> items = new ArrayList<FavoriteSearchItem>();
        FavoriteSearchItem itemReturn = null;
        try {
            QueryBuilder<FavoriteSearchItem, Long> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("keywords", item)
                    .and()
                    .eq("parentUser", user.getUserId());
            items = queryBuilder.query();

            if (items.size() != 0) {
                itemReturn = items.get(0);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return itemReturn;
    }

}
