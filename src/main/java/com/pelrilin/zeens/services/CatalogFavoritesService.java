/*
 * Stores and queries favourite searches and favourite titles in the local ORMLite database through
 * DAOs inherited from BaseService. Most methods branch on UserService.getSavedUser(): with a saved
 * user, queries filter the "parentUser" column by that user's id, and without one they run over
 * every row. Search-item methods build their ORMLite queries here, while the title methods
 * delegate to the title DAOs. An SQLException is printed and turned into false, zero, null or an
 * empty list rather than thrown.
 */
package com.pelrilin.zeens.services;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.pelrilin.zeens.data.bean.FavoriteSearchItem;
import com.pelrilin.zeens.data.bean.FavoriteTitle;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.services.abstr.BaseService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * API: Méthodes pour la gestion des recherches et titres favoris
 */
public class CatalogFavoritesService extends BaseService {

    /**
     * The text goes into a SQL LIKE through a SelectArg, so it is bound as a parameter; no
     * wildcards are added, so only % or _ inside the text itself widen the match. Returns false
     * when the query fails.
     */
    public static boolean isFavoriteSearchItemPresent(String searchString) {
        // on cherche la recherche favorite correspondant au texte (et à l'utilisateur connecté)
        boolean isFavorite = false;

        QueryBuilder queryBuilder = null;
        try {
            queryBuilder = getFavoriteSearchItemDAO().queryBuilder();
            if( UserService.getSavedUser() != null) {
                queryBuilder.where().like("keywords", new SelectArg(searchString)).and().eq("parentUser",UserService.getSavedUser().getUserId());
            }else{
                queryBuilder.where().like("keywords", new SelectArg(searchString));
            }

            // Any matching row counts as present, however many duplicates there are.
            if (queryBuilder.countOf() > 0) {
                isFavorite = true;
            } else {
                isFavorite = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isFavorite;
    }

    public static boolean addFavoriteSearchItem(String searchString) {

        // A saved user is routed to the overload so the new item carries that user's id; otherwise
        // the item is stored with no parent user.
        if( UserService.getSavedUser() != null) {
            return addFavoriteSearchItem( UserService.getSavedUser(), searchString);
        }else {

            FavoriteSearchItem favoriteSearchItem = getFavoriteSearchItemDAO().getFavoriByKeyword(searchString);

            // An existing item is saved again exactly as fetched, so its use date is not
            // refreshed; only a new item gets creation and use dates, both set to now.
            if (favoriteSearchItem == null) {
                favoriteSearchItem = new FavoriteSearchItem();
                favoriteSearchItem.setKeywords(searchString);
                favoriteSearchItem.setCreationDate(new Date());
                favoriteSearchItem.setUseDate(new Date());
            }

            try {
                getFavoriteSearchItemDAO().createOrUpdate(favoriteSearchItem);
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }

            // Returns true once the item is saved.
            return true;
        }
    }
    /**
     * Returns false for a null user or a failed save.
     */
    public static boolean addFavoriteSearchItem(User savedUser, String searchString) {

        if( savedUser == null) {
            return false;

        }else {
            FavoriteSearchItem favoriteSearchItem = null;

            // The lookup is scoped to this user, so the same keywords saved by two users stay as
            // two separate rows.
            favoriteSearchItem = getFavoriteSearchItemDAO().getFavoriByKeyword(searchString, savedUser);

            if (favoriteSearchItem == null) {
                favoriteSearchItem = new FavoriteSearchItem();
                favoriteSearchItem.setKeywords(searchString);
                favoriteSearchItem.setUserParentId(savedUser.getUserId());
                favoriteSearchItem.setCreationDate(new Date());
                favoriteSearchItem.setUseDate(new Date());
            }

            try {
                getFavoriteSearchItemDAO().createOrUpdate(favoriteSearchItem);
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }

    public static boolean deleteFavoriteSearchItem(String searchString) {
        boolean isDeleted = false;

        QueryBuilder queryBuilder = null;
        try {
            // Same filter as isFavoriteSearchItemPresent, so everything that method counts as
            // present is removed here, duplicates included.
            queryBuilder = getFavoriteSearchItemDAO().queryBuilder();

            if( UserService.getSavedUser() != null) {
                queryBuilder.where().like("keywords", new SelectArg(searchString)).and().eq("parentUser",UserService.getSavedUser().getUserId());
            }else{
                queryBuilder.where().like("keywords", new SelectArg(searchString));
            }

            List<FavoriteSearchItem> favoriteSearchItemToDelete = queryBuilder.query();
            getFavoriteSearchItemDAO().delete(favoriteSearchItemToDelete);

            // Set once the query and the delete both return without an SQLException, so it is true
            // even when nothing matched.
            isDeleted = true;
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return isDeleted;
    }

    public static boolean deleteallFavoriteByUser(User savedUser) {
        boolean isDeleted = false;
        if( savedUser == null) {
            return false;
        }
        List<FavoriteSearchItem> favoriteSearchItemToDelete = null;
        try {
            // Removes only this user's search items; rows with no parent user are left in place.
            favoriteSearchItemToDelete = getFavoriteSearchItemDAO().queryForEq("parentUser", savedUser.getUserId());
            getFavoriteSearchItemDAO().delete(favoriteSearchItemToDelete);
            isDeleted = true;

        } catch (SQLException e) {
            e.printStackTrace();
        }



        return isDeleted;


    }

    public static List<FavoriteSearchItem> getAllFavoriteSearchItems(){
        // No user filter, so this returns the items of every user and those with no user.
        List<FavoriteSearchItem> allItems = getFavoriteSearchItemDAO().findAll();

        return allItems;
    }

    public static List<FavoriteSearchItem> getAllFavoriteSearchItemsOrderByName() {
        List<FavoriteSearchItem> allItems = null;
        try {
            // With a saved user the per-user method is used, which returns an empty list rather
            // than null when the query fails.
            if( UserService.getSavedUser() != null) {
                User u = UserService.getSavedUser();

                return getAllFavoriteSearchItemsOrderByNameForUser(u);
            }else {

                allItems = getFavoriteSearchItemDAO().queryBuilder().orderBy("keywords",true).query();
                // This sort replaces the SQL order, so the final order is the one defined by
                // FavoriteSearchItem's own comparison; the method returns null if the query fails.
                Collections.sort(allItems);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return allItems;
    }


    public static List<FavoriteSearchItem> getAllFavoriteSearchItemsOrderByNameForUser(User user) {
        List<FavoriteSearchItem> allItems = new ArrayList<>();
        if( user == null) {
            return allItems;
        }
        try {

            QueryBuilder<FavoriteSearchItem, Long> queryBuilder = getFavoriteSearchItemDAO().queryBuilder();
            queryBuilder.where().eq("parentUser", user.getUserId());
            queryBuilder.orderBy("keywords",true);

            allItems = queryBuilder.query();
            // Keeps the list non-null for the sort below and for the caller; an SQLException also
            // leaves the empty list created at the start.
            if(allItems == null) {
                allItems = new ArrayList<FavoriteSearchItem>();
            }
            Collections.sort(allItems);

        } catch (SQLException e) {
            e.printStackTrace();

        }
        return allItems;

    }

    public static List<FavoriteSearchItem> getAllFavoriteSearchItemsOrderByCreationDate() {
        List<FavoriteSearchItem> allItems = null;
        try {
            QueryBuilder<FavoriteSearchItem, Long> queryBuilderOther = getFavoriteSearchItemDAO().queryBuilder();

            if( UserService.getSavedUser() != null) {
                queryBuilderOther.where().eq("parentUser",UserService.getSavedUser().getUserId());
                // Passing false sorts descending, so the newest favourite comes first; the method
                // returns null on SQLException.
                allItems = queryBuilderOther.orderBy("creationDate",false).query();
            }else {

                allItems = getFavoriteSearchItemDAO().queryBuilder().orderBy("creationDate",false).query();

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return allItems;
    }

    public static boolean recordFavoriteTitleForTitleId(long titleId, long transactionId) {
        // Both branches delegate to the title DAO; with a saved user, the title is recorded for
        // that user.
        if( UserService.getSavedUser() != null) {
            User getSavedUser = UserService.getSavedUser();
            return getFavoriteTitleDAO().recordFavoriteForTitleIdForUser(titleId, transactionId, getSavedUser);
        }else {
            return getFavoriteTitleDAO().recordFavoriteForTitleId(titleId, transactionId);
        }

    }

    public static boolean recordFavoriteTitleForTitleIdForUser(long titleId, long transactionId, User savedUser) {
        return getFavoriteTitleDAO().recordFavoriteForTitleIdForUser(titleId, transactionId, savedUser);
    }

    public static boolean recordFavoriteTitleForTitleSSOIdForUser(long titleId, long transactionId, User savedUser) {
        // Goes to the SSO title DAO instead of the standard one; the arguments are the same as in
        // the method above.
        return getFavoriteTitleSSODAO().recordFavoriteForTitleIdForUser(titleId, transactionId, savedUser);
    }

    public static boolean favoriteExistsForTitleId(long titleId) {
        return getFavoriteTitleDAO().favoriteExistsForTitleId(titleId);
    }

    public static boolean removeFavoriteTitleForTitleId(long titleId) {
        return getFavoriteTitleDAO().removeFavoriteForTitleId(titleId);
    }

    public static List<FavoriteTitle> allFavoritesTitles() {
        return getFavoriteTitleDAO().findAll();
    }

    public static List<FavoriteTitle> allFavoritesTitlesByUser(User user) {
        return getFavoriteTitleDAO().findAllByUser(user);
    }

    public static long getFavoriteTitleCount() {
        long countOf = 0;
        try {
            // For a saved user the count is the size of that user's loaded list of titles; without
            // one it is a COUNT over the whole table.
            if( UserService.getSavedUser() != null) {
                User u = UserService.getSavedUser();
                List res= getFavoriteTitleDAO().findAllByUser(u);
                return res.size();
            }else {
                countOf = getFavoriteTitleDAO().countOf();
            }


        } catch (SQLException e) {
            // A failed count yields 0.
            e.printStackTrace();
        }
        return countOf;
    }
    public static long getFavoriteSearchItemCount() {
        long countOf = 0;
        try {
            QueryBuilder<FavoriteSearchItem, Long> queryBuilder = getFavoriteSearchItemDAO().queryBuilder();
                        // Without a saved user the builder has no where clause, so every row is
                        // counted.
                        if( UserService.getSavedUser() != null) {
                queryBuilder.where().eq("parentUser",UserService.getSavedUser().getUserId());
                            }
                            countOf = queryBuilder.countOf();
            } catch (SQLException e) {
            e.printStackTrace();
        }
        return countOf;
    }

    public static FavoriteTitle FinfFavoriteForTitleId(long titleId) {
        return getFavoriteTitleDAO().FinfFavoriteForTitleId(titleId);
    }

    public static void createOrUpdateFavorite(FavoriteTitle favorite) {
        getFavoriteTitleDAO().createOrUpdate(favorite);
    }
}
