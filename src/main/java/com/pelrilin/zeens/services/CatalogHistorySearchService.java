/*
 * Keeps the catalogue search history in a local table, one row per distinct input text, through
 * the DAO inherited from BaseService. Saving a search whose text already exists only replaces that
 * row's timestamp, and the latest entries are read back in descending timestamp order. An
 * SQLException is printed; reads then return null and writes are skipped.
 */
package com.pelrilin.zeens.services;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.pelrilin.zeens.data.bean.HistoryCatalogSearch;
import com.pelrilin.zeens.services.abstr.BaseService;

import java.sql.SQLException;
import java.util.List;

/**
 * API: Méthodes pour la gestion de l'historique des recherche
 */

public class CatalogHistorySearchService extends BaseService {

    public static void createOrUpdateSearchHistoryString(HistoryCatalogSearch historyCatalogSearch){
        List<HistoryCatalogSearch> historyCatalogSearchs = null;

        try {
            String selectArg = historyCatalogSearch.getInput();
            SelectArg search = new SelectArg(selectArg);

            // Exact equality on the input column, with the text bound through a SelectArg; if this
            // query fails, nothing is saved.
            historyCatalogSearchs = getHistoryCatalogSearchDAO().queryForEq("input", search);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        // Only the first match is updated, and only its timestamp is copied from the new object;
        // any further duplicates stay as they are.
        if(historyCatalogSearchs != null && !historyCatalogSearchs.isEmpty()){
            HistoryCatalogSearch oldHistoryCatalogSearch = historyCatalogSearchs.get(0);

            oldHistoryCatalogSearch.setTimestamp(historyCatalogSearch.getTimestamp());
            try {
                getHistoryCatalogSearchDAO().createOrUpdate(oldHistoryCatalogSearch);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        else{
            try {
                getHistoryCatalogSearchDAO().createOrUpdate(historyCatalogSearch);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static List<HistoryCatalogSearch> getLastHistoryCatalogSearchs(long nbHistoryToGet){
        List<HistoryCatalogSearch> historyCatalogSearchs = null;

        try {

            QueryBuilder<HistoryCatalogSearch, Long> queryBuilder = getHistoryCatalogSearchDAO().queryBuilder();

            // Newest first, with at most nbHistoryToGet rows; e.g. 5 returns the five latest
            // searches. Returns null on failure.
            historyCatalogSearchs = queryBuilder.orderBy("timestamp", false).limit(nbHistoryToGet).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return historyCatalogSearchs;
    }

    public static List<HistoryCatalogSearch> getHistoryCatalogSearchsByString(String search){
        List<HistoryCatalogSearch> historyCatalogSearchs = null;

        try {
            SelectArg selectArg = new SelectArg(search);
            historyCatalogSearchs = getHistoryCatalogSearchDAO().queryForEq("input", selectArg);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return historyCatalogSearchs;
    }

    public static void deleteHistoryCatalogSearch(String search){
        try {
            // That lookup catches its own SQLException and returns null in that case, so the catch
            // here only covers the delete.
            List<HistoryCatalogSearch> list = getHistoryCatalogSearchsByString(search);

            getHistoryCatalogSearchDAO().delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteHistoryCatalogSearch(HistoryCatalogSearch historyCatalogSearch){
        try {
            getHistoryCatalogSearchDAO().delete(historyCatalogSearch);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
