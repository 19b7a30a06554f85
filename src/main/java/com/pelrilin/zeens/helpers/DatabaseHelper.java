/*
 * Creates and migrates the app's SQLite database through ORMLite, and hands out one DAO per entity
 * table. On a fresh database the Android open helper calls onCreate, which creates every entity
 * table. When the stored version is below DATABASE_VERSION it calls onUpgrade instead. That method
 * either drops and rebuilds everything through dropBdd, or applies the raw ALTER and CREATE steps
 * for each version passed. The getters share lazily filled fields: the first successful call
 * builds a DAO from the helper's connection source, and later calls return that cached instance.
 */
package com.pelrilin.zeens.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelrilin.zeens.data.bean.BarCode;
import com.pelrilin.zeens.data.bean.Campaign;
import com.pelrilin.zeens.data.bean.Catalog;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.data.bean.CatalogPreferences;
import com.pelrilin.zeens.data.bean.FavoriteFamily;
import com.pelrilin.zeens.data.bean.FavoriteSearchItem;
import com.pelrilin.zeens.data.bean.FavoriteStore;
import com.pelrilin.zeens.data.bean.FavoriteStoreTimetable;
import com.pelrilin.zeens.data.bean.FavoriteTitle;
import com.pelrilin.zeens.data.bean.FavoriteTitleSSO;
import com.pelrilin.zeens.data.bean.HistoryCatalogSearch;
import com.pelrilin.zeens.data.bean.HistoryStoreSearch;
import com.pelrilin.zeens.data.bean.Offer;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationCover;
import com.pelrilin.zeens.data.bean.PublicationReader;
import com.pelrilin.zeens.data.bean.PublicationTitle;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.data.bean.PublicationsFlowJoin;
import com.pelrilin.zeens.data.bean.PublicationsTrendsJoin;
import com.pelrilin.zeens.data.bean.PushZone;
import com.pelrilin.zeens.data.bean.ServiceMessage;
import com.pelrilin.zeens.data.bean.Trend;
import com.pelrilin.zeens.data.bean.UrlImagePublication;
import com.pelrilin.zeens.data.bean.UrlPdfPublication;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.data.bean.UserNotification;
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

import java.sql.SQLException;

/**
 * Extends ORMLite's Android open helper, which owns the SQLiteDatabase and the connection source
 * that every getter and migration statement runs on; one instance keeps one set of cached DAOs.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    /**
     * File name of the database in the app's database directory; changing it makes the helper open
     * a different file, which starts empty and goes through onCreate rather than onUpgrade.
     */
    public static final String DATABASE_NAME      = "Zeens.sqlite";

    /**
     * Version handed to the open helper. Raising it makes the helper call onUpgrade with the
     * stored version as oldVersion, so each raise needs a matching if(oldVersion < N) block there.
     * New installs skip onUpgrade and get their columns only from the entity classes that onCreate
     * reads.
     */
    public static final int    DATABASE_VERSION   = 33;


    //DAO
    private CatalogDAO catalogDao = null;
    /**
     * Each DAO field starts null and is set on the first successful call to its getter; after a
     * failed creation it stays null, so the next call to that getter tries again.
     */
    private CatalogItemDAO catalogItemDao = null;
    private PublicationDAO publicationDao = null;
    private PublicationTitleDAO publicationTitleDao = null;
    private BarCodeDAO barCodeDAO = null;
    private PublicationCoverDAO publicationCoverDao = null;
    private HistoryCatalogSearchDAO historyCatalogSearchDAO = null;

    private FavoriteSearchItemDAO favoriteSearchItemDAO = null;
    private FavoriteTitleDAO favoriteTitleDao = null;
    private FavoriteTitleSSODAO favoriteTitleSSODao = null;

    private PublicationsFlowDAO publicationsFlowDao = null;
    private PublicationsFlowJoinDAO publicationsFlowJoinDao = null;

    private HistoryStoreSearchDAO historyStoreSearchDao = null;
    private FavoriteStoreDAO favoriteStoreDao = null;
    private FavoriteStoreTimetableDAO favoriteStoreTimetableDao = null;
    private FavoriteFamilyDAO favoriteFamilyDao = null;

    private ServiceMessageDAO serviceMessageDao = null;

    private CatalogPreferencesDAO catalogPreferencesDao = null;
    private CampaignDAO campaignDao = null;

    private OfferDAO offerDao = null;

    private TrendDAO trendDao = null;
    private PublicationsTrendsJoinDAO publicationsTrendsJoinDao = null;

    private UserDAO userDao = null;
    private PushZoneDAO pushZoneDao = null;

    private PublicationReaderDAO publicationReaderDAO=null;
    private UrlPdfPublicationDAO urlPdfPublicationDAO=null;
    private UrlImagePublicationDAO urlImagePublicationDAO=null;

    private UserNotificationDAO userNotificationDAO = null;

    /**
     * The null cursor factory leaves cursor creation to the default.
     */
    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        // Runs on a database file with no schema yet, and again from dropBdd after the tables are
        // dropped. Tables are created in the listed order. A SQLException stops at the failing
        // class and is only printed, not rethrown, so the tables created before it remain and the
        // method returns normally.
        try {
            // A new entity needs its class here, in dropBdd, and in a new onUpgrade block;
            // otherwise devices that reach the current version by one of these paths end up
            // without its table.
            TableUtils.createTable(connectionSource, Catalog.class);
            TableUtils.createTable(connectionSource, CatalogItem.class);
            TableUtils.createTable(connectionSource, Publication.class);
            TableUtils.createTable(connectionSource, BarCode.class);
            TableUtils.createTable(connectionSource, PublicationTitle.class);
            TableUtils.createTable(connectionSource, PublicationCover.class);
            TableUtils.createTable(connectionSource, HistoryCatalogSearch.class);
            TableUtils.createTable(connectionSource, FavoriteSearchItem.class);
            TableUtils.createTable(connectionSource, FavoriteTitle.class);
            TableUtils.createTable(connectionSource, FavoriteTitleSSO.class);
            TableUtils.createTable(connectionSource, PublicationsFlow.class);
            TableUtils.createTable(connectionSource, PublicationsFlowJoin.class);
            TableUtils.createTable(connectionSource, HistoryStoreSearch.class);
            TableUtils.createTable(connectionSource, FavoriteStore.class);
            TableUtils.createTable(connectionSource, FavoriteStoreTimetable.class);
            TableUtils.createTable(connectionSource, FavoriteFamily.class);
            TableUtils.createTable(connectionSource, ServiceMessage.class);
            TableUtils.createTable(connectionSource,CatalogPreferences.class);
            TableUtils.createTable(connectionSource, Campaign.class);
            TableUtils.createTable(connectionSource, Offer.class);
            TableUtils.createTable(connectionSource, Trend.class);
            TableUtils.createTable(connectionSource, PublicationsTrendsJoin.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, PushZone.class);
            TableUtils.createTable(connectionSource, PublicationReader.class);
            TableUtils.createTable(connectionSource, UrlPdfPublication.class);
            TableUtils.createTable(connectionSource, UrlImagePublication.class);
            TableUtils.createTable(connectionSource, UserNotification.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {

        // oldVersion is the version stored in the database file and newVersion is
        // DATABASE_VERSION. The guards are cumulative and run in ascending order, so a device that
        // skipped versions gets every step in between. Going from 30 to 33 runs the blocks for 31,
        // 32 and 33, which add codif, publicationIdString, contest and conditionMessage. Starting
        // from 12, every block from 13 onward runs.
        try
        {
            Log.w("DatabaseHelper", "onUpgrade flavor type = prod oldVersion = " + oldVersion + " newVersion = " + newVersion);
            // Versions below 12 get no migration path: every table is dropped and rebuilt from the
            // current entity classes, so any cached data on the device is lost. The blocks below
            // are skipped afterwards, because the rebuilt tables already match the current schema.
            if(oldVersion < 12)
            {
                // Example: a device at version 11 lands here, loses all its rows, and ends with
                // the full current table set. A failed drop comes back as a RuntimeException,
                // which the SQLException catch below does not intercept.
                dropBdd(database, connectionSource);
                return;
            }

            if(oldVersion < 13)
            {
                // executeRaw sends the SQL text over the shared connection source, so the DAO used
                // to call it does not have to match the altered table. The same holds wherever the
                // blocks below alter offer, publication or favorite_titles through another DAO.
                this.getPublicationDao().executeRaw("ALTER TABLE `offer` ADD COLUMN `isNotified` VARCHAR DEFAULT null;");
            }

            if(oldVersion < 14)
            {
                // ADD COLUMN fails if the column already exists, so each statement must run only
                // once per device; the version guard ensures that. Existing rows take the DEFAULT
                // value in the new column.
                this.getPublicationDao().executeRaw("ALTER TABLE `offer` ADD COLUMN `notification` BOOLEAN DEFAULT false;");
            }

            if(oldVersion < 15)
            {
                // SQLite has no ALTER COLUMN, so this statement is rejected. The column keeps its
                // declared type, and the failure must not stop the later blocks.
                try {
                    this.getPublicationDao().executeRaw("ALTER TABLE `publication` ALTER COLUMN `issueNumber` VARCHAR DEFAULT null;");
                } catch (SQLException e) {
                    // The exception is logged with its stack trace and swallowed. This is the only
                    // local catch in onUpgrade, so a failing statement anywhere else goes to the
                    // outer catch and ends the upgrade.
                    Log.w("DatabaseHelper", "issueNumber column left unchanged", e);
                }
            }

            if(oldVersion < 16)
            {
                // Alters publication_title while being called through the FavoriteTitle DAO; only
                // the SQL text decides which table changes.
                this.getFavoriteTitleDao().executeRaw("ALTER TABLE `publication_title` ADD COLUMN `isnew` BOOLEAN DEFAULT false;");
            }

            if(oldVersion < 17)
            {
                // TableUtils.createTable issues a plain CREATE TABLE and throws if the table
                // already exists, so these two calls depend on the guard limiting them to schemas
                // older than 17.
                TableUtils.createTable(connectionSource, Trend.class);
                TableUtils.createTable(connectionSource, PublicationsTrendsJoin.class);
            }

            if(oldVersion < 18)
            {
                // Existing publication rows get issueType 'R'. This statement and the next two
                // carry no trailing semicolon, and executeRaw accepts them either way.
                this.getFavoriteTitleDao().executeRaw("ALTER TABLE `publication` ADD COLUMN `issueType` VARCHAR DEFAULT 'R'");
            }

            if(oldVersion < 19)
            {
                // Existing favorite_stores rows start with distance 0.
                this.getFavoriteTitleDao().executeRaw("ALTER TABLE `favorite_stores` ADD COLUMN `distance` INTEGER DEFAULT 0");
            }

            if(oldVersion < 20)
            {
                // Goes through the FavoriteTitle DAO but alters publication.
                this.getFavoriteTitleDao().executeRaw("ALTER TABLE `publication` ADD COLUMN `guidIssueID` VARCHAR DEFAULT null;");
            }

            if(oldVersion < 21)
            {
                // Existing covers get a null coverLocalUrl until something writes one.
                this.getPublicationCoverDao().executeRaw("ALTER TABLE `publication_covers` ADD COLUMN `coverLocalUrl` VARCHAR DEFAULT null;");
            }

            if(oldVersion < 22)
            {
                this.getPublicationDao().executeRaw("ALTER TABLE `publication` ADD COLUMN `isLocked` VARCHAR DEFAULT null;");
            }

            if(oldVersion < 23)
            {
                // REAL column defaulting to 0 for offers already stored.
                this.getOfferDao().executeRaw("ALTER TABLE `offer` ADD COLUMN `discountRatio` REAL DEFAULT 0;");
            }

            if(oldVersion < 24)
            {
                // Version 24 combines five column additions and seven new tables. Each statement
                // must succeed for the next to run: the first failure jumps to the outer catch,
                // leaving the rest of this block and every later block unapplied.
                this.getPublicationDao().executeRaw("ALTER TABLE `publication` ADD COLUMN `formFactor` REAL DEFAULT 0;");
                // favorite_titles gains isUserSSO here and parentUser two lines below; the
                // distinct names keep both ADD COLUMN statements valid.
                this.getPublicationDao().executeRaw("ALTER TABLE `favorite_titles` ADD COLUMN `isUserSSO` BOOLEAN DEFAULT false;");
                this.getFavoriteTitleDao().executeRaw("ALTER TABLE `favorite_search` ADD COLUMN `parentUser` VARCHAR DEFAULT null;");
                this.getFavoriteTitleDao().executeRaw("ALTER TABLE `favorite_titles` ADD COLUMN `parentUser` VARCHAR DEFAULT null;");
                this.getPublicationDao().executeRaw("ALTER TABLE `publication` ADD COLUMN `availableForBid` BOOLEAN DEFAULT false;");
                // These seven tables enter the schema at version 24; onCreate and dropBdd list the
                // same classes, so fresh and rebuilt databases get them too.
                TableUtils.createTable(connectionSource, User.class);
                TableUtils.createTable(connectionSource, FavoriteTitleSSO.class);
                TableUtils.createTable(connectionSource, PushZone.class);
                TableUtils.createTable(connectionSource, PublicationReader.class);
                TableUtils.createTable(connectionSource, UrlPdfPublication.class);
                TableUtils.createTable(connectionSource, UrlImagePublication.class);
                TableUtils.createTable(connectionSource, UserNotification.class);
            }

            if(oldVersion < 25)
            {
                // Alters offer through its own DAO; offers already stored get isFree false.
                this.getOfferDao().executeRaw("ALTER TABLE `offer` ADD COLUMN `isFree` BOOLEAN DEFAULT false;");
            }

            if(oldVersion < 26)
            {
                // order is quoted with backticks because ORDER is an SQL keyword; without the
                // quotes the statement would not parse.
                this.getCatalogItemDao().executeRaw("ALTER TABLE `catalog_items` ADD COLUMN `order` INTEGER DEFAULT 0;");
                this.getCatalogItemDao().executeRaw("ALTER TABLE `catalog_items` ADD COLUMN `icon` VARCHAR DEFAULT null;");
            }

            if(oldVersion < 27)
            {
                // Alters publication through the CatalogItem DAO; only the SQL text decides the
                // table.
                this.getCatalogItemDao().executeRaw("ALTER TABLE `publication` ADD COLUMN `likesCount` INTEGER DEFAULT 0;");
            }

            if(oldVersion < 28)
            {
                // publication and offer each end up with an isFree column, added in separate
                // versions: 28 and 25.
                this.getCatalogItemDao().executeRaw("ALTER TABLE `publication` ADD COLUMN `isFree` BOOLEAN DEFAULT false;");
            }

            if(oldVersion < 29)
            {
                // Version 29 adds shareMessage to both publication and offer.
                this.getCatalogItemDao().executeRaw("ALTER TABLE `publication` ADD COLUMN `shareMessage` VARCHAR DEFAULT null;");
                this.getOfferDao().executeRaw("ALTER TABLE `offer` ADD COLUMN `shareMessage` VARCHAR DEFAULT null;");
            }

            if(oldVersion < 30)
            {
                // Creates the barcode table in the same step that adds publication.barcodeId.
                TableUtils.createTable(connectionSource, BarCode.class);
                this.getPublicationDao().executeRaw("ALTER TABLE `publication` ADD COLUMN `barcodeId` VARCHAR DEFAULT null;");
            }
            if(oldVersion < 31)
            {
                this.getPublicationDao().executeRaw("ALTER TABLE `publication` ADD COLUMN `codif` VARCHAR DEFAULT null;");
            }
            if(oldVersion < 32)
            {
                this.getPublicationDao().executeRaw("ALTER TABLE `publication` ADD COLUMN `publicationIdString` VARCHAR DEFAULT null;");
            }
            if(oldVersion < 33)
            {
                // Latest step, matching DATABASE_VERSION 33. The next schema change needs a new
                // if(oldVersion < 34) block after this one, together with a raise of
                // DATABASE_VERSION.
                this.getPublicationDao().executeRaw("ALTER TABLE `publication` ADD COLUMN `contest` VARCHAR DEFAULT null;");
                this.getPublicationDao().executeRaw("ALTER TABLE `offer` ADD COLUMN `conditionMessage` VARCHAR DEFAULT null;");
            }
        }catch (SQLException e) {
            // Every SQLException not caught locally ends up here. It is printed and then rethrown
            // unchecked, so opening the database fails rather than going on with a partly migrated
            // schema.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the other getters, this one goes through the helper's getDao and casts the result, so
     * the DAO ORMLite builds for Catalog must be a CatalogDAO or a ClassCastException is thrown.
     * On SQLException the stack trace is printed, the field stays null, and null is returned.
     */
    public CatalogDAO getCatalogDao() {
        if(catalogDao == null) {
            try {
                catalogDao = ((CatalogDAO) getDao(Catalog.class));
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return catalogDao;
    }

    /**
     * Returns the cached DAO, or builds one with DaoManager.createDao on the helper's connection
     * source. The generic return type lets the result go into the typed field without a cast. On
     * SQLException the stack trace is printed and null is returned. Every getter below follows
     * this pattern for its own entity.
     */
    public CatalogItemDAO getCatalogItemDao() {
        if(catalogItemDao == null) {
            try {
                catalogItemDao = DaoManager.createDao(getConnectionSource(), CatalogItem.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return catalogItemDao;
    }

    /**
     * onUpgrade uses this getter for most raw statements, so during an upgrade it can be the call
     * that first builds this DAO.
     */
    public PublicationDAO getPublicationDao() {
        if(publicationDao == null) {
            try {
                publicationDao = DaoManager.createDao(getConnectionSource(), Publication.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return publicationDao;
    }

    public PublicationTitleDAO getPublicationTitleDao() {
        if(publicationTitleDao == null) {
            try {
                publicationTitleDao = DaoManager.createDao(getConnectionSource(), PublicationTitle.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return publicationTitleDao;
    }

    /**
     * The field name here uses DAO in capitals, unlike most neighbours; the getter is
     * getBarCodeDao.
     */
    public BarCodeDAO getBarCodeDao() {
        if(barCodeDAO == null) {
            try {
                barCodeDAO = DaoManager.createDao(getConnectionSource(), BarCode.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return barCodeDAO;
    }

    /**
     * Also called by onUpgrade to alter publication_covers in the version 21 step.
     */
    public PublicationCoverDAO getPublicationCoverDao() {
        if(publicationCoverDao == null) {
            try {
                publicationCoverDao = DaoManager.createDao(getConnectionSource(), PublicationCover.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return publicationCoverDao;
    }

    public HistoryCatalogSearchDAO getHistoryCatalogSearchDAO() {
        if(historyCatalogSearchDAO == null) {
            try {
                historyCatalogSearchDAO = DaoManager.createDao(getConnectionSource(), HistoryCatalogSearch.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return historyCatalogSearchDAO;
    }

    public FavoriteSearchItemDAO getFavoriteSearchItemDAO() {
        if(favoriteSearchItemDAO == null) {
            try {
                favoriteSearchItemDAO = DaoManager.createDao(getConnectionSource(), FavoriteSearchItem.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return favoriteSearchItemDAO;
    }

    /**
     * onUpgrade also runs statements through this DAO against publication_title, publication,
     * favorite_stores, favorite_search and favorite_titles.
     */
    public FavoriteTitleDAO getFavoriteTitleDao() {
        if(favoriteTitleDao == null) {
            try {
                favoriteTitleDao = DaoManager.createDao(getConnectionSource(), FavoriteTitle.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return favoriteTitleDao;
    }

    /**
     * Its table exists on upgraded devices only from the version 24 step onward.
     */
    public FavoriteTitleSSODAO getFavoriteTitleSSODao() {
        if(favoriteTitleSSODao == null) {
            try {
                favoriteTitleSSODao = DaoManager.createDao(getConnectionSource(), FavoriteTitleSSO.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return favoriteTitleSSODao;
    }

    public PublicationsFlowDAO getPublicationsFlowDao() {
        if(publicationsFlowDao == null) {
            try {
                publicationsFlowDao = DaoManager.createDao(getConnectionSource(), PublicationsFlow.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return publicationsFlowDao;
    }

    /**
     * Serves the PublicationsFlowJoin table, which onCreate creates right after PublicationsFlow.
     */
    public PublicationsFlowJoinDAO getPublicationsFlowJoinDao()
    {
        if(publicationsFlowJoinDao == null) {
            try {
                publicationsFlowJoinDao = DaoManager.createDao(getConnectionSource(), PublicationsFlowJoin.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return publicationsFlowJoinDao;
    }

    public HistoryStoreSearchDAO getHistoryStoreSearchDao() {
        if(historyStoreSearchDao == null) {
            try {
                historyStoreSearchDao = DaoManager.createDao(getConnectionSource(), HistoryStoreSearch.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return historyStoreSearchDao;
    }

    public FavoriteStoreDAO getFavoriteStoreDao() {
        if(favoriteStoreDao == null) {
            try {
                favoriteStoreDao = DaoManager.createDao(getConnectionSource(), FavoriteStore.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return favoriteStoreDao;
    }

    public FavoriteStoreTimetableDAO getFavoriteStoreTimetableDao() {
        if(favoriteStoreTimetableDao == null) {
            try {
                favoriteStoreTimetableDao = DaoManager.createDao(getConnectionSource(), FavoriteStoreTimetable.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return favoriteStoreTimetableDao;
    }

    public FavoriteFamilyDAO getFavoriteFamilyDao() {
        if(favoriteFamilyDao == null) {
            try {
                favoriteFamilyDao = DaoManager.createDao(getConnectionSource(), FavoriteFamily.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return favoriteFamilyDao;
    }

    /**
     * Same pattern; the ServiceMessage table comes from onCreate alone, since no upgrade step
     * creates it.
     */
    public ServiceMessageDAO getServiceMessageDao()
    {
        if(serviceMessageDao == null) {
            try {
                serviceMessageDao = DaoManager.createDao(getConnectionSource(), ServiceMessage.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return serviceMessageDao;
    }

    public CatalogPreferencesDAO getCatalogPreferencesDao()
    {
        if(catalogPreferencesDao == null)
        {
            try {
                catalogPreferencesDao = DaoManager.createDao(getConnectionSource(), CatalogPreferences.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return catalogPreferencesDao;
    }

    public CampaignDAO getCampaignDao()
    {
        if(campaignDao == null)
        {
            try {
                campaignDao = DaoManager.createDao(getConnectionSource(), Campaign.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return campaignDao;
    }

    /**
     * onUpgrade runs its offer statements for versions 23, 25 and 29 through this getter.
     */
    public OfferDAO getOfferDao()
    {
        if(offerDao == null)
        {
            try {
                offerDao = DaoManager.createDao(getConnectionSource(), Offer.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return offerDao;
    }

    public TrendDAO getTrendDao()
    {
        if(trendDao == null)
        {
            try {
                trendDao = DaoManager.createDao(getConnectionSource(), Trend.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return trendDao;
    }

    /**
     * Serves the join table that the version 17 step creates alongside Trend.
     */
    public PublicationsTrendsJoinDAO getPublicationsTrendsJoinDao()
    {
        if(publicationsTrendsJoinDao == null)
        {
            try {
                publicationsTrendsJoinDao = DaoManager.createDao(getConnectionSource(), PublicationsTrendsJoin.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return publicationsTrendsJoinDao;
    }

    /**
     * Its table exists on upgraded devices only from the version 24 step onward.
     */
    public UserDAO getUserDao()
    {
        if(userDao == null)
        {
            try {
                userDao = DaoManager.createDao(getConnectionSource(), User.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return userDao;
    }

    /**
     * Same lazy pattern; PushZone is another table added by the version 24 step.
     */
    public PushZoneDAO getPushZoneDao()
    {
        if(pushZoneDao==null)
        {
            try {
                pushZoneDao = DaoManager.createDao(getConnectionSource(), PushZone.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return pushZoneDao;
    }

    /**
     * Same lazy pattern for PublicationReader, whose table also comes from the version 24 step.
     */
    public PublicationReaderDAO getPublicationReaderDAO(){
        if (publicationReaderDAO==null)
        {
            try {
                publicationReaderDAO = DaoManager.createDao(getConnectionSource(), PublicationReader.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return publicationReaderDAO;
    }

    public UrlPdfPublicationDAO getUrlPdfPublicationDAO()
    {
        if (urlPdfPublicationDAO==null)
        {
            try {
                urlPdfPublicationDAO = DaoManager.createDao(getConnectionSource(),UrlPdfPublication.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return urlPdfPublicationDAO;
    }

    public UrlImagePublicationDAO getUrlImagePublicationDAO()
    {
        if (urlImagePublicationDAO==null)
        {
            try {
                urlImagePublicationDAO = DaoManager.createDao(getConnectionSource(),UrlImagePublication.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return urlImagePublicationDAO;
    }

    /**
     * Last of the getters; UserNotification is the final class in onCreate's and dropBdd's lists.
     */
    public UserNotificationDAO getUserNotificationDAO()
    {
        if(userNotificationDAO == null)
        {
            try {
                userNotificationDAO = DaoManager.createDao(getConnectionSource(), UserNotification.class);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return userNotificationDAO;
    }

    /**
     * Drops each entity table with ignoreErrors set to true, so a table that is already absent
     * does not stop the sequence. It then rebuilds the full schema through onCreate. Any
     * SQLException that still reaches the catch is logged and rethrown unchecked, and onUpgrade
     * lets it through because it catches only SQLException. No stored rows survive this call.
     */
    private void dropBdd(final SQLiteDatabase database, final ConnectionSource connectionSource) {
        try {
            TableUtils.dropTable(connectionSource, Catalog.class, true);
            TableUtils.dropTable(connectionSource, CatalogItem.class, true);
            TableUtils.dropTable(connectionSource, Publication.class, true);
            TableUtils.dropTable(connectionSource, PublicationTitle.class, true);
            TableUtils.dropTable(connectionSource, BarCode.class, true);
            TableUtils.dropTable(connectionSource, PublicationCover.class, true);
            TableUtils.dropTable(connectionSource, HistoryCatalogSearch.class, true);
            TableUtils.dropTable(connectionSource, FavoriteSearchItem.class, true);
            TableUtils.dropTable(connectionSource, FavoriteTitle.class, true);
            TableUtils.dropTable(connectionSource, FavoriteTitleSSO.class, true);
            TableUtils.dropTable(connectionSource, PublicationsFlow.class, true);
            TableUtils.dropTable(connectionSource, PublicationsFlowJoin.class, true);
            TableUtils.dropTable(connectionSource, HistoryStoreSearch.class, true);
            TableUtils.dropTable(connectionSource, FavoriteStore.class, true);
            TableUtils.dropTable(connectionSource, FavoriteStoreTimetable.class, true);
            TableUtils.dropTable(connectionSource, FavoriteFamily.class, true);
            TableUtils.dropTable(connectionSource, ServiceMessage.class, true);
            TableUtils.dropTable(connectionSource, CatalogPreferences.class, true);
            TableUtils.dropTable(connectionSource, Campaign.class, true);
            TableUtils.dropTable(connectionSource, Offer.class, true);
            TableUtils.dropTable(connectionSource, Trend.class, true);
            TableUtils.dropTable(connectionSource, PublicationsTrendsJoin.class, true);
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, PushZone.class, true);
            TableUtils.dropTable(connectionSource, PublicationReader.class, true);
            TableUtils.dropTable(connectionSource, UrlPdfPublication.class, true);
            TableUtils.dropTable(connectionSource, UrlImagePublication.class, true);
            TableUtils.dropTable(connectionSource, UserNotification.class, true);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }

        // Runs after the try block, so it is reached only when every drop returned. It rebuilds
        // through getConnectionSource() rather than the connectionSource parameter, and database
        // is simply passed on to onCreate.
        onCreate(database, getConnectionSource());
    }
}
