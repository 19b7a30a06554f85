/*
 * Base class giving the service classes static access to every DAO through the shared
 * DatabaseManager, plus a one-day duration constant. No DAO is held in a field. Each getter
 * resolves it on every call via DatabaseManager.getDbManager().getDbHelper(), so subclasses always
 * use whichever helper the manager currently returns. All getters are protected and static, so
 * subclasses such as UserService call them directly without an instance.
 */
package com.pelrilin.zeens.services.abstr;

import com.pelrilin.zeens.data.dao.BarCodeDAO;
import com.pelrilin.zeens.data.dao.CampaignDAO;
import com.pelrilin.zeens.data.dao.CatalogDAO;
import com.pelrilin.zeens.data.dao.CatalogItemDAO;
import com.pelrilin.zeens.data.dao.CatalogPreferencesDAO;
import com.pelrilin.zeens.data.dao.FavoriteFamilyDAO;
import com.pelrilin.zeens.data.dao.FavoriteSearchItemDAO;
import com.pelrilin.zeens.data.dao.FavoriteStoreDAO;
import com.pelrilin.zeens.data.dao.FavoriteStoreTimetableDAO;
import com.pelrilin.zeens.data.dao.FavoriteTitleDAO;
import com.pelrilin.zeens.data.dao.FavoriteTitleSSODAO;
import com.pelrilin.zeens.data.dao.HistoryCatalogSearchDAO;
import com.pelrilin.zeens.data.dao.HistoryStoreSearchDAO;
import com.pelrilin.zeens.data.dao.OfferDAO;
import com.pelrilin.zeens.data.dao.PublicationCoverDAO;
import com.pelrilin.zeens.data.dao.PublicationDAO;
import com.pelrilin.zeens.data.dao.PublicationReaderDAO;
import com.pelrilin.zeens.data.dao.PublicationTitleDAO;
import com.pelrilin.zeens.data.dao.PublicationsFlowDAO;
import com.pelrilin.zeens.data.dao.PublicationsFlowJoinDAO;
import com.pelrilin.zeens.data.dao.PublicationsTrendsJoinDAO;
import com.pelrilin.zeens.data.dao.PushZoneDAO;
import com.pelrilin.zeens.data.dao.ServiceMessageDAO;
import com.pelrilin.zeens.data.dao.TrendDAO;
import com.pelrilin.zeens.data.dao.UrlImagePublicationDAO;
import com.pelrilin.zeens.data.dao.UrlPdfPublicationDAO;
import com.pelrilin.zeens.data.dao.UserDAO;
import com.pelrilin.zeens.data.dao.UserNotificationDAO;
import com.pelrilin.zeens.helpers.DatabaseManager;

public class BaseService {

    /**
     * 86400 seconds times 1000 gives 86,400,000 milliseconds. The L suffixes make the
     * multiplication happen in long arithmetic, matching the field type.
     */
    public static final long TIME_ONE_DAY_IN_MILLISECONDS = 86400L * 1000L;

    /**
     * The Database methods
     */

    protected static CatalogDAO getCatalogDAO() {
        // Every getter below follows this same chain, so a change to how the helper is obtained
        // belongs in DatabaseManager rather than here.
        return DatabaseManager.getDbManager().getDbHelper().getCatalogDao();
    }

    protected static CatalogItemDAO getCatalogItemDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getCatalogItemDao();
    }

    protected static HistoryCatalogSearchDAO getHistoryCatalogSearchDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getHistoryCatalogSearchDAO();
    }

    /**
     * UserService uses this DAO to turn a favourite's title id and last publication id into a
     * Publication.
     */
    protected static PublicationDAO getPublicationDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getPublicationDao();
    }

    protected static BarCodeDAO getBarCodeDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getBarCodeDao();
    }

    protected static PublicationTitleDAO getPublicationTitleDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao();
    }

    protected static PublicationCoverDAO getPublicationCoverDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getPublicationCoverDao();
    }

    protected static FavoriteSearchItemDAO getFavoriteSearchItemDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getFavoriteSearchItemDAO();
    }

    protected static FavoriteTitleDAO getFavoriteTitleDAO() {
        // Holds the saved user's favourites. findAllPublicationsFavoredForUser reads it only when
        // the requested user equals the saved one.
        return DatabaseManager.getDbManager().getDbHelper().getFavoriteTitleDao();
    }

    protected static FavoriteTitleSSODAO getFavoriteTitleSSODAO() {
        // Holds favourites for users other than the saved one. It is the fallback branch in
        // findAllPublicationsFavoredForUser.
        return DatabaseManager.getDbManager().getDbHelper().getFavoriteTitleSSODao();
    }

    protected static PublicationsFlowDAO getPublicationsFlowDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getPublicationsFlowDao();
    }

    protected static PublicationsFlowJoinDAO getPublicationsFlowJoinDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getPublicationsFlowJoinDao();
    }

    protected static HistoryStoreSearchDAO getHistoryStoreSearchDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getHistoryStoreSearchDao();
    }

    protected static FavoriteStoreDAO getFavoriteStoreDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getFavoriteStoreDao();
    }

    protected static FavoriteStoreTimetableDAO getFavoriteStoreTimetableDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getFavoriteStoreTimetableDao();
    }

    protected static FavoriteFamilyDAO getFavoriteFamilyDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getFavoriteFamilyDao();
    }

    protected static ServiceMessageDAO getServiceMessageDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getServiceMessageDao();
    }

    protected static CatalogPreferencesDAO getCatalogPreferencesDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getCatalogPreferencesDao();
    }

    protected static CampaignDAO getCampaignDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getCampaignDao();
    }

    protected static OfferDAO getOfferDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getOfferDao();
    }

    protected static TrendDAO getTrendDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getTrendDao();
    }

    protected static PublicationsTrendsJoinDAO getPublicationsTrendsJoinDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao();

    }

    protected static UserDAO getUserDAO() {
        // Backs saveUser, getSavedUser and the follower and followee queries, including deleting
        // the last connected user when accounts change.
        return DatabaseManager.getDbManager().getDbHelper().getUserDao();
    }

    protected static PushZoneDAO getPushZoneDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getPushZoneDao();
    }

    protected static PublicationReaderDAO getPublicationReaderDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getPublicationReaderDAO();

    }

    protected static UrlPdfPublicationDAO getUrlPdfPublicationDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getUrlPdfPublicationDAO();
    }

    protected static UrlImagePublicationDAO getUrlImagePublicationDAO() {
        return DatabaseManager.getDbManager().getDbHelper().getUrlImagePublicationDAO();
    }


    protected static UserNotificationDAO getUserNotificationDAO() {
        // UserService runs its notification upserts as one callBatchTasks call on this DAO and
        // reads stored notifications back with queryForAll.
        return DatabaseManager.getDbManager().getDbHelper().getUserNotificationDAO();
    }

}
