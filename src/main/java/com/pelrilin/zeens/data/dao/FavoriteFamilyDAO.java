/*
 * Stores the user's favourite families, which are replaced as a whole rather than merged.
 * setAllFavoriteItems clears the table and inserts the given list.
 * updateFavoriteFamiliesFromServerItems deletes every row and rebuilds the table from a JSON array
 * inside one ORMLite batch call. Reads return all rows, or all rows sorted by family id.
 */
package com.pelrilin.zeens.data.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelrilin.zeens.data.bean.FavoriteFamily;
import com.pelrilin.zeens.server.items.PreferencesFamilyServerItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;

public class FavoriteFamilyDAO extends BaseDaoImpl<FavoriteFamily, String> {

    public FavoriteFamilyDAO(ConnectionSource connectionSource, Class<FavoriteFamily> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns null when the query fails; the error is both printed and logged.
     */
    public List<FavoriteFamily> findAll() {
        List<FavoriteFamily> items = null;
        try {
            items = this.queryForAll();
        }
        catch (SQLException e) {
            e.printStackTrace();
            Log.e("FavoriteSearchItemDAO", "Erreur", e);
        }

        return items;
    }

    public void setAllFavoriteItems(List<FavoriteFamily> items) {
        // On supprime toutes les familles déjà enregistrées
        try {
            // A failed clear is only printed, and the inserts below still run on top of the old
            // rows.
            TableUtils.clearTable(connectionSource, FavoriteFamily.class);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        // On réenregistre l'ensemble
        for (FavoriteFamily searchItem : items) {
            // Each create is tried on its own, so one failing row does not stop the rest.
            try {
                this.create(searchItem);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean updateFavoriteFamiliesFromServerItems(final JSONArray families) {
        boolean isOk;
        try {
            isOk = this.callBatchTasks(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // On supprime toutes les familles de la base
                    List<FavoriteFamily> familiesToDelete = queryForAll();
                    delete(familiesToDelete);
                    for (int i = 0; i < families.length(); i++) {
                    	// On récupère les infos de la famille souhaitée
                        PreferencesFamilyServerItem currentServerItem = new PreferencesFamilyServerItem(families.getJSONObject(i));
                        
                        // Only the family id and creation date from the server item are stored on
                        // the new row.
                        FavoriteFamily current = new FavoriteFamily();
                        
                        current.setFamilyId(currentServerItem.getFamily());
                        current.setCreationDate(currentServerItem.getCreationDate());
                        
                        FavoriteFamilyDAO.this.createOrUpdate(current);
                    }
                    // Returning true here is the only way to get true; a JSON or database error
                    // anywhere in the loop escapes the callable, and the catch below returns
                    // false.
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
     * Sorted ascending by familyId; a failed query leaves the empty list created here.
     */
    public List<FavoriteFamily> getAllFavoriteFamiliesSorted() {
    	  List<FavoriteFamily> items = new ArrayList<FavoriteFamily>();
    	
        try {
        	QueryBuilder<FavoriteFamily, String> queryBuilder = this.queryBuilder();
        	queryBuilder.orderBy("familyId", true);
        	items = queryBuilder.query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

}
