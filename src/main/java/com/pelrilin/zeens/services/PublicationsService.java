/*
 * Mirrors publication data sent by the server as JSON into the local database, and removes stored
 * publications whose dates have run out. Each import parses the array into server items and saves
 * the titles first. It then saves every valid item as a Publication with its cover and barcode,
 * and links it to a flow whose earlier links were deleted at the start of the call. The import
 * variants share this pipeline and differ in what they hand back: a delegate callback, favourite
 * titles or titles of first-seen publications, or the saved publications. Reader data for one
 * publication (page count, PDF and image URLs) is stored separately, and one static ImageLoader is
 * shared so cover images can be evicted from its caches.
 */
package com.pelrilin.zeens.services;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pelrilin.zeens.data.bean.BarCode;
import com.pelrilin.zeens.data.bean.FavoriteTitle;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationCover;
import com.pelrilin.zeens.data.bean.PublicationReader;
import com.pelrilin.zeens.data.bean.PublicationTitle;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.data.bean.PublicationsFlowJoin;
import com.pelrilin.zeens.data.bean.UrlImagePublication;
import com.pelrilin.zeens.data.bean.UrlPdfPublication;
import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.server.items.PublicationInfiniteServerItem;
import com.pelrilin.zeens.server.items.PublicationReaderServerItem;
import com.pelrilin.zeens.server.items.PublicationServerItem;
import com.pelrilin.zeens.services.abstr.BaseService;
import com.pelrilin.zeens.utils.AsyncTaskBase;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    Used to manage datas for publications instances
 */
public class PublicationsService extends BaseService {
    /**
     * Age limit in seconds for publications that have no return date: 3600 × 24 × 93 = 8,035,200
     * seconds, which is 93 days. It is checked only once the release date is already past.
     */
    private static final long MAX_TIME_RECORDED_PUBLICATION = 3600 * 24 * 93; // 31 days * 3
    /**
     * Shared loader whose disk and memory caches hold cover images keyed by cover URL.
     * flushPublicationCoverFromCache removes entries from both caches through this instance.
     */
    private static final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Deletes every stored publication that flushIsRequiredForPublication marks as expired,
     * evicting its cover image first, all inside one DAO batch. Returns true when the batch runs
     * to its end. Returns false only when the batch call itself throws SQLException. An
     * SQLException on one publication is printed and the loop moves on, so a single failing delete
     * does not stop the others.
     */
    public static boolean flushDeprecatedPublications() {
        try {
            return BaseService.getPublicationDAO().callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // The whole table is loaded at once and filtered in memory, so the cost grows
                    // with the number of stored publications.
                    List<Publication> list = BaseService.getPublicationDAO().queryForAll();

                    for (Publication publication : list) {
                        try {
                            if (!flushIsRequiredForPublication(publication)) {
                                continue;
                            }

                            // Cached cover files are removed together with the row, so the disk
                            // cache does not keep images of publications that are no longer
                            // stored.
                            flushPublicationCoverFromCache(publication);

                            BaseService.getPublicationDAO().delete(publication);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    // True means only that the loop completed, not that anything was deleted; an
                    // empty table also gives true.
                    return true;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Removes the image cached under the cover's current URL from the loader's disk cache,
     * deleting the file only if it exists, and then from its memory cache. Callers must run this
     * before the cover URL is replaced, because both lookups use whatever URL the cover holds at
     * that moment.
     */
    private static void flushPublicationCoverFromCache(Publication publication) {
        File img_cache = imageLoader.getDiscCache().get(publication.getCover().getCoverUrl());
        if (img_cache != null && img_cache.exists()) {
            img_cache.delete();
        }
        MemoryCacheUtils.removeFromCache(publication.getCover().getCoverUrl(), imageLoader.getMemoryCache());
    }

    /**
     * A publication is expired in two cases. If it has a return date, it expires as soon as that
     * date is past. If it has none, it needs a past release date and more than
     * MAX_TIME_RECORDED_PUBLICATION (8,035,200) seconds reported by
     * DateHelper.numberOfSecondsFromNow for that date. A publication with neither date is never
     * flushed, and one with a future return date is kept whatever its release date.
     */
    private static boolean flushIsRequiredForPublication(Publication publication) {
        return (publication.getReturnDate() != null && DateHelper.isSpentDate(publication.getReturnDate())) ||
               (publication.getReturnDate() == null && publication.getReleaseDate() != null && DateHelper.isSpentDate(publication.getReleaseDate()) && DateHelper.numberOfSecondsFromNow(publication.getReleaseDate()) > MAX_TIME_RECORDED_PUBLICATION);
    }

    /**
     * Builds or refreshes one PublicationTitle for each valid infinite-format item and saves them
     * all in one batch. Stored titles are reloaded by id and updated in place, keeping their
     * current isNew flag. Titles not yet stored are created with isNew set to true. Every lookup
     * runs before any save, so an id repeated in the input yields two separate objects, both of
     * which are in the returned list.
     */
    public List<PublicationTitle> createOrUpdateTitlesForFromPublicationInfiniteServerItems(List<PublicationInfiniteServerItem> lst) {
        List<PublicationTitle> titlesList = new ArrayList<>();
        PublicationTitle title;

        for (PublicationInfiniteServerItem item : lst) {

            // Only title id and label are checked here, so a title is saved even when its
            // publication is later rejected.
            if (!titleInfiniteServerItemIsValid(item)) {
                continue;
            }

            title = BaseService.getPublicationTitleDAO().findTitleForId(item.getTitleId());
            if (title == null) {
                title = new PublicationTitle();
                title.setIsNew(true);
            }

            // Id, name, parent title and brand are overwritten from the item each time, so server
            // values replace whatever was stored.
            title.setId(item.getTitleId());
            title.setName(item.getTitleLabel());
            title.setParentTitleId(item.getParentTitleId());
            title.setBrandId(item.getBrandId());

            titlesList.add(title);
        }

        final ArrayList<PublicationTitle> titles = new ArrayList<PublicationTitle>(titlesList);

        try {
            // All saves run in one batch call. A SQLException from it is only printed, and the
            // list is still returned even though its titles may not have been saved.
            BaseService.getPublicationTitleDAO().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (PublicationTitle pub : titles) {
                        BaseService.getPublicationTitleDAO().createOrUpdate(pub);
                    }
                    return null;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return titlesList;
    }

    /**
     * Same steps as the infinite-format version above, for PublicationServerItem input. Titles are
     * looked up before any save, new ones get isNew true, stored ones keep their flag, and items
     * failing titleServerItemIsValid are skipped. The list is returned even when the batch save
     * fails.
     */
    public List<PublicationTitle> createOrUpdateTitlesForFromPublicationServerItems(List<PublicationServerItem> lst) {
        List<PublicationTitle> titlesList = new ArrayList<>();
        PublicationTitle title;

        for (PublicationServerItem item : lst) {

            if (!titleServerItemIsValid(item)) {
                continue;
            }

            title = BaseService.getPublicationTitleDAO().findTitleForId(item.getTitleId());
            if (title == null) {
                title = new PublicationTitle();
                title.setIsNew(true);
            }

            title.setId(item.getTitleId());
            title.setName(item.getTitleLabel());
            title.setParentTitleId(item.getParentTitleId());
            title.setBrandId(item.getBrandId());

            titlesList.add(title);
        }

        final ArrayList<PublicationTitle> titles = new ArrayList<PublicationTitle>(titlesList);

        try {
            BaseService.getPublicationTitleDAO().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (PublicationTitle pub : titles) {
                        BaseService.getPublicationTitleDAO().createOrUpdate(pub);
                    }
                    return null;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return titlesList;
    }

    /**
     * Imports a JSON array of publications and reports the saved publications through
     * delegate.processFinish instead of a return value. The batch callable only builds and
     * executes an AsyncTaskBase and then returns null; parsing and all database writes happen
     * inside backgroundFunction. With flowType None, publications are saved without any flow link.
     * In the Discovery flow, eligible items are linked to the Suggested flow instead.
     */
    public void createOrUpdatePublicationsFromServerItems(final JSONArray items, final PublicationsFlow.PublicationsFlowType flowType, final AsyncTaskBase.AsyncResponse delegate) {
        try {
            BaseService.getPublicationDAO().callBatchTasks(new Callable<ArrayList<Publication>>() {
                @Override
                public ArrayList<Publication> call() throws Exception {
                    new AsyncTaskBase() {
                        @Override
                        public void backgroundFunction() {
                            ArrayList<Publication> retList = new ArrayList<Publication>();
                            Publication mPublication;

                            // Parsing drops entries that are not JSON objects or that the server
                            // item constructor rejects, so lst can be shorter than items.
                            List<PublicationServerItem> lst = movePublicationsJSONToServerItem(items);
                            // Titles are saved before any publication, so the findTitleForId call
                            // below can find them. Every item that passes
                            // publicationServerItemIsValid also passes titleServerItemIsValid, so
                            // each valid publication has its title in this batch. The returned
                            // list is not used here.
                            createOrUpdateTitlesForFromPublicationServerItems(lst);

                            PublicationsFlow flow = null;
                            // For a real flow, all existing joins of that flow are deleted first,
                            // so afterwards the flow is linked only to publications from this
                            // call. The flow row is reused when one of that type exists, otherwise
                            // created with the enum ordinal as its type. It is saved only after
                            // the loop.
                            if (flowType != PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone) {
                                BaseService.getPublicationsFlowJoinDAO().deleteForFlow(flowType);
                                flow = BaseService.getPublicationsFlowDAO().findForFlowType(flowType);
                                if (flow == null) {
                                    flow = new PublicationsFlow();
                                    flow.setType(flowType.ordinal());
                                }
                            }

                            // Stays null when no item qualifies for Suggested, and in that case
                            // the Suggested flow and its joins are left as they were.
                            PublicationsFlow suggestedFlow = null;
                            for (PublicationServerItem item : lst) {
                                if (!publicationServerItemIsValid(item)) {
                                    continue;
                                }

                                long titleId = item.getTitleId();
                                long publicationId = item.getPublicationId();
                                // Publications are keyed by the pair of title id and publication
                                // id. A miss gives a fresh Publication, which createOrUpdate
                                // inserts further down.
                                mPublication = publicationForId(titleId, publicationId);
                                if (mPublication == null) {
                                    mPublication = new Publication();
                                }

                                // The title is read back from the database rather than built from
                                // the item, so the publication points to the row saved by the
                                // title step.
                                mPublication.setTitle(BaseService.getPublicationTitleDAO().findTitleForId(titleId));

                                // A barcode already stored under the same id is kept as is, and
                                // the item's barcode values are not copied onto it. Only an
                                // unknown id stores the item's own barcode. Either way the barcode
                                // is saved before the publication is given it.
                                if (item.getBarcode() != null){
                                    BarCode mBarcode = BaseService.getBarCodeDAO().findBarCodeById(item.getBarcode().getId());
                                    if (mBarcode == null){
                                        mBarcode = item.getBarcode();
                                    }
                                    BaseService.getBarCodeDAO().createOrUpdate(mBarcode);
                                    mPublication.setBarcode(mBarcode);
                                }

                                // A cover is created when the publication has none. When the
                                // stored primary cover URL differs from the incoming one, ignoring
                                // case, the cached image is evicted and the local copy path is
                                // cleared. This has to run before setCoverUrl below, because the
                                // eviction looks up the cache by the stored cover URL. An
                                // unchanged URL keeps the local path.
                                if (mPublication.getCover() == null) {
                                    mPublication.setCover(new PublicationCover());
                                } else if (!mPublication.getCover().getPrimaryCoverUrl().equalsIgnoreCase(item.getCoverUrl())) {
                                    flushPublicationCoverFromCache(mPublication);
                                    mPublication.getCover().setCoverLocalUrl("");
                                }
                                mPublication.getCover().setCoverUrl(item.getCoverUrl());
                                // The cover is saved through its own DAO, before the publication
                                // that references it.
                                BaseService.getPublicationCoverDAO().createOrUpdate(mPublication.getCover());
                                // The fields below are overwritten from the item on every import,
                                // so each stored value is replaced by whatever the item returns
                                // for it, including empty values.
                                mPublication.setGuidIssueId(item.getGuidIssueId());
                                mPublication.setIsLocked(item.getIsLocked());
                                mPublication.setPublicationId(publicationId);
                                mPublication.setPublicationIdString(item.getPublicationIdString());
                                mPublication.setPrice(item.getPrice());
                                mPublication.setReleaseDate(item.getReleaseDate());
                                mPublication.setReturnDate(item.getReturnDate());
                                mPublication.setHeaderType(item.getHeaderType());
                                mPublication.setHeaderLabel(item.getHeaderLabel());
                                mPublication.setMoreInfo(item.getMoreInfo());
                                mPublication.setPutForwardType(item.getPutForwardType());
                                mPublication.setPopularity(item.getPopularity());
                                mPublication.setRestricted(item.getRestricted());
                                mPublication.setReleaseToday(item.getReleasedToday());
                                mPublication.setTitleType(item.getTitleType());
                                mPublication.setAdditionalCovers(item.getAdditionalCovers());
                                mPublication.setPriceReference(item.getPriceRef());
                                mPublication.setNoteParut(item.getNoteParut());

                                mPublication.setPromoFlag(item.getPromoflag());
                                mPublication.setLibSousTheme(item.getLibsoustheme());
                                mPublication.setCleRegroupement(item.getCleRegroupement());
                                mPublication.setIssueType(item.getIssueType());
                                mPublication.setIssueNumber(item.getIssueNumber());
                                mPublication.setFormFactor(item.getFormFactor());
                                mPublication.setAvailableForBid(item.getAvailableForBid());
                                mPublication.setLikesCount(item.getLikesCount());
                                mPublication.setFree(item.isFree());
                                mPublication.setShareMessage(item.shareMessage());

                                mPublication.setContest(item.getContest());

                                // Codif is replaced only when the item carries one; a missing
                                // codif keeps the value already stored.
                                if (item.getCodif() != null){
                                    mPublication.setCodif(item.getCodif());
                                }


                                // Set to the current time on every save, so it shows when this row
                                // was last refreshed by an import.
                                mPublication.setTimestamp(new Date());

                                // The publication is saved before its flow join is created,
                                // because the join references this publication.
                                BaseService.getPublicationDAO().createOrUpdate(mPublication);

                                // In the Discovery flow, a non-promo publication whose put-forward
                                // type is 1 is joined to Suggested instead. The Suggested joins
                                // are cleared and that flow is saved the first time this happens
                                // in a call.
                                PublicationsFlow joinFlow = flow;
                                if (flowType == PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeDiscovery &&
                                        !mPublication.getPromoFlag() &&
                                        mPublication.getPutForwardType() == 1) {
                                    if (suggestedFlow == null) {
                                        BaseService.getPublicationsFlowJoinDAO().deleteForFlow(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested);
                                        suggestedFlow = BaseService.getPublicationsFlowDAO().findForFlowType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested);
                                        if (suggestedFlow == null) {
                                            suggestedFlow = new PublicationsFlow();
                                            suggestedFlow.setType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested.ordinal());
                                        }
                                        suggestedFlow.setTimestamp(new Date());
                                        BaseService.getPublicationsFlowDAO().createOrUpdate(suggestedFlow);
                                    }
                                    joinFlow = suggestedFlow;
                                }

                                // joinFlow is null only when flowType is None, so such imports
                                // store publications without linking them to any flow. A fresh
                                // join object is made for each publication; the old joins of the
                                // requested flow were deleted before the loop.
                                if (joinFlow != null) {
                                    PublicationsFlowJoin flowJoin = new PublicationsFlowJoin();
                                    flowJoin.setFlow(joinFlow);
                                    flowJoin.setPublication(mPublication);

                                    BaseService.getPublicationsFlowJoinDAO().createOrUpdate(flowJoin);
                                }
                                // retList keeps input order and holds only items that passed
                                // validation.
                                retList.add(mPublication);
                            }

                            // This saves the requested flow. The Suggested flow, if used, was
                            // saved when it was first loaded.
                            if (flow != null) {
                                flow.setTimestamp(new Date());

                                BaseService.getPublicationsFlowDAO().createOrUpdate(flow);
                            }

                            // The delegate receives the saved publications. postFunction is empty,
                            // so no further callback follows.
                            delegate.processFinish(retList);
                        }

                        public void postFunction(Object result) {
                        }
                    }.execute();
                    // Returns null at once; the caller of this method gets no result and must rely
                    // on the delegate.
                    return null;
                }


            });

        } catch (SQLException e) {
            // Errors from the batch call are only printed; nothing is reported to the delegate
            // from here.
            e.printStackTrace();
        }
    }

    /**
     * Imports infinite-format items in the same way as the PublicationServerItem version above,
     * passing the results to delegate.processFinish. Items are checked with
     * publicationInfiniteServerItemIsValid. Likes count, free flag, share message, contest and
     * codif are not copied, so stored publications keep their current values for these fields.
     */
    public void createOrUpdatePublicationsFromInfiniteServerItems(final JSONArray items, final PublicationsFlow.PublicationsFlowType flowType, final AsyncTaskBase.AsyncResponse delegate) {
        try {
            BaseService.getPublicationDAO().callBatchTasks(new Callable<ArrayList<Publication>>() {
                @Override
                public ArrayList<Publication> call() throws Exception {
                    new AsyncTaskBase() {
                        @Override
                        public void backgroundFunction() {
                            ArrayList<Publication> retList = new ArrayList<Publication>();
                            Publication mPublication;

                            // Entries that fail to parse are printed and skipped, as in the other
                            // variant.
                            List<PublicationInfiniteServerItem> lst = movePublicationsJSONToInfiniteServerItem(items);
                            // Titles are saved before any publication so the lookups below can
                            // find them.
                            createOrUpdateTitlesForFromPublicationInfiniteServerItems(lst);

                            PublicationsFlow flow = null;
                            // The requested flow loses its old joins and is looked up or created
                            // before the loop, and saved after it.
                            if (flowType != PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone) {
                                BaseService.getPublicationsFlowJoinDAO().deleteForFlow(flowType);
                                flow = BaseService.getPublicationsFlowDAO().findForFlowType(flowType);
                                if (flow == null) {
                                    flow = new PublicationsFlow();
                                    flow.setType(flowType.ordinal());
                                }
                            }

                            for (PublicationInfiniteServerItem item : lst) {
                                if (!publicationInfiniteServerItemIsValid(item)) {
                                    continue;
                                }

                                long titleId = item.getTitleId();
                                long publicationId = item.getPublicationId();
                                mPublication = publicationForId(titleId, publicationId);
                                if (mPublication == null) {
                                    mPublication = new Publication();
                                }

                                // For a free item this lookup can find no title. Free items skip
                                // the title checks, and a title is saved only when its id is
                                // positive and its label is non-empty.
                                mPublication.setTitle(BaseService.getPublicationTitleDAO().findTitleForId(titleId));

                                // As above, a barcode already stored under that id is reused
                                // unchanged, and only an unknown id stores the item's barcode.
                                if (item.getBarcode() != null){
                                    BarCode mBarcode = BaseService.getBarCodeDAO().findBarCodeById(item.getBarcode().getId());
                                    if (mBarcode == null){
                                        mBarcode = item.getBarcode();
                                    }
                                    BaseService.getBarCodeDAO().createOrUpdate(mBarcode);
                                    mPublication.setBarcode(mBarcode);
                                }

                                // Same cover rule as above: a changed URL evicts the image cached
                                // under the stored URL and clears the local path before the new
                                // URL is set.
                                if (mPublication.getCover() == null) {
                                    mPublication.setCover(new PublicationCover());
                                } else if (!mPublication.getCover().getPrimaryCoverUrl().equalsIgnoreCase(item.getCoverUrl())) {
                                    flushPublicationCoverFromCache(mPublication);
                                    mPublication.getCover().setCoverLocalUrl("");
                                }
                                mPublication.getCover().setCoverUrl(item.getCoverUrl());
                                BaseService.getPublicationCoverDAO().createOrUpdate(mPublication.getCover());
                                mPublication.setGuidIssueId(item.getGuidIssueId());
                                mPublication.setIsLocked(item.getIsLocked());
                                mPublication.setPublicationId(publicationId);
                                mPublication.setPublicationIdString(item.getPublicationIdString());
                                mPublication.setPrice(item.getPrice());
                                mPublication.setReleaseDate(item.getReleaseDate());
                                mPublication.setReturnDate(item.getReturnDate());
                                mPublication.setHeaderType(item.getHeaderType());
                                mPublication.setHeaderLabel(item.getHeaderLabel());
                                mPublication.setMoreInfo(item.getMoreInfo());
                                mPublication.setPutForwardType(item.getPutForwardType());
                                mPublication.setPopularity(item.getPopularity());
                                mPublication.setRestricted(item.getRestricted());
                                mPublication.setReleaseToday(item.getReleasedToday());
                                mPublication.setTitleType(item.getTitleType());
                                mPublication.setAdditionalCovers(item.getAdditionalCovers());
                                mPublication.setPriceReference(item.getPriceRef());
                                mPublication.setNoteParut(item.getNoteParut());

                                mPublication.setPromoFlag(item.getPromoflag());
                                mPublication.setLibSousTheme(item.getLibsoustheme());
                                mPublication.setCleRegroupement(item.getCleRegroupement());
                                mPublication.setIssueType(item.getIssueType());
                                mPublication.setIssueNumber(item.getIssueNumber());
                                mPublication.setFormFactor(item.getFormFactor());
                                mPublication.setAvailableForBid(item.getAvailableForBid());


                                mPublication.setTimestamp(new Date());

                                BaseService.getPublicationDAO().createOrUpdate(mPublication);

                                if (flowType == PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeDiscovery &&
                                        !mPublication.getPromoFlag() &&
                                        mPublication.getPutForwardType() == 1) {
                                    flow = BaseService.getPublicationsFlowDAO().findForFlowType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested);
                                    if (flow == null) {
                                        flow = new PublicationsFlow();
                                        flow.setType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested.ordinal());
                                    }
                                }

                                if (flow != null) {
                                    PublicationsFlowJoin flowJoin = new PublicationsFlowJoin();
                                    flowJoin.setFlow(flow);
                                    flowJoin.setPublication(mPublication);

                                    BaseService.getPublicationsFlowJoinDAO().createOrUpdate(flowJoin);
                                }
                                retList.add(mPublication);
                            }

                            if (flow != null) {
                                flow.setTimestamp(new Date());

                                BaseService.getPublicationsFlowDAO().createOrUpdate(flow);
                            }

                            // Only items passing publicationInfiniteServerItemIsValid are
                            // reported, in input order.
                            delegate.processFinish(retList);
                        }

                        public void postFunction(Object result) {
                        }
                    }.execute();
                    return null;
                }


            });

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous import that also reports which favourite titles received a publication not
     * stored before. In one batch it runs the same title, publication, barcode, cover and flow
     * steps as the other PublicationServerItem imports. It returns the favourites found for newly
     * created publications. Returns null when the batch call throws SQLException; an empty list
     * means no new publication belongs to a favourite title.
     */
    public List<FavoriteTitle> createOrUpdatePublicationsFromServerItemsAndStartNotification(final JSONArray items, final PublicationsFlow.PublicationsFlowType flowType){
        List<FavoriteTitle> favoriteTitleList = null;
        try {
            favoriteTitleList = BaseService.getPublicationDAO().callBatchTasks(new Callable<ArrayList<FavoriteTitle>>() {
                public ArrayList<FavoriteTitle> call() throws Exception {
                    ArrayList<Publication> lst1 = new ArrayList<Publication>();
                    Publication mPublication;
                    List<FavoriteTitle> retList = new ArrayList<FavoriteTitle>();

                    List<PublicationServerItem> lst = movePublicationsJSONToServerItem(items);
                    // Titles are saved first, so each valid item's title exists when the
                    // publication is linked to it.
                    createOrUpdateTitlesForFromPublicationServerItems(lst);

                    PublicationsFlow flow = null;
                    if (flowType != PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone) {
                        // The requested flow's old joins are deleted before any new publication is
                        // linked to it.
                        BaseService.getPublicationsFlowJoinDAO().deleteForFlow(flowType);
                        flow = BaseService.getPublicationsFlowDAO().findForFlowType(flowType);
                        if (flow == null) {
                            flow = new PublicationsFlow();
                            flow.setType(flowType.ordinal());
                        }
                    }

                    for (PublicationServerItem item : lst) {
                        if (!publicationServerItemIsValid(item)) {
                            continue;
                        }

                        long titleId = item.getTitleId();
                        long publicationId = item.getPublicationId();
                        // A publication counts as new when no row matches its title id and
                        // publication id. Its favourite entry is collected at that point, so
                        // several new issues of one favourite title in the same batch add that
                        // favourite more than once.
                        mPublication = publicationForId(titleId, publicationId);
                        if (mPublication == null) {
                            mPublication = new Publication();
                            FavoriteTitle favoriteTitle = BaseService.getFavoriteTitleDAO().FinfFavoriteForTitleId(titleId);
                            if (favoriteTitle != null){
                                retList.add(favoriteTitle);
                            }
                        }

                        // The title row saved by the title step is attached here.
                        mPublication.setTitle(BaseService.getPublicationTitleDAO().findTitleForId(titleId));

                        if (item.getBarcode() != null){
                            BarCode mBarcode = BaseService.getBarCodeDAO().findBarCodeById(item.getBarcode().getId());
                            if (mBarcode == null){
                                mBarcode = item.getBarcode();
                            }
                            BaseService.getBarCodeDAO().createOrUpdate(mBarcode);
                            mPublication.setBarcode(mBarcode);
                        }

                        // A changed cover URL evicts the old cached image and clears the local
                        // path before the new URL is set.
                        if (mPublication.getCover() == null) {
                            mPublication.setCover(new PublicationCover());
                        } else if (!mPublication.getCover().getPrimaryCoverUrl().equalsIgnoreCase(item.getCoverUrl())) {
                            flushPublicationCoverFromCache(mPublication);
                            mPublication.getCover().setCoverLocalUrl("");
                        }
                        mPublication.getCover().setCoverUrl(item.getCoverUrl());
                        BaseService.getPublicationCoverDAO().createOrUpdate(mPublication.getCover());
                        mPublication.setGuidIssueId(item.getGuidIssueId());
                        mPublication.setIsLocked(item.getIsLocked());
                        mPublication.setPublicationId(publicationId);
                        mPublication.setPublicationIdString(item.getPublicationIdString());
                        mPublication.setPrice(item.getPrice());
                        mPublication.setReleaseDate(item.getReleaseDate());
                        mPublication.setReturnDate(item.getReturnDate());
                        mPublication.setHeaderType(item.getHeaderType());
                        mPublication.setHeaderLabel(item.getHeaderLabel());
                        mPublication.setMoreInfo(item.getMoreInfo());
                        mPublication.setPutForwardType(item.getPutForwardType());
                        mPublication.setPopularity(item.getPopularity());
                        mPublication.setRestricted(item.getRestricted());
                        mPublication.setReleaseToday(item.getReleasedToday());
                        mPublication.setTitleType(item.getTitleType());
                        mPublication.setAdditionalCovers(item.getAdditionalCovers());
                        mPublication.setPriceReference(item.getPriceRef());
                        mPublication.setNoteParut(item.getNoteParut());

                        mPublication.setPromoFlag(item.getPromoflag());
                        mPublication.setLibSousTheme(item.getLibsoustheme());
                        mPublication.setCleRegroupement(item.getCleRegroupement());
                        mPublication.setIssueType(item.getIssueType());
                        mPublication.setIssueNumber(item.getIssueNumber());
                        mPublication.setFormFactor(item.getFormFactor());
                        mPublication.setAvailableForBid(item.getAvailableForBid());
                        mPublication.setLikesCount(item.getLikesCount());
                        mPublication.setFree(item.isFree());
                        mPublication.setShareMessage(item.shareMessage());

                        mPublication.setContest(item.getContest());

                        // Codif is kept from the stored row when the item has none.
                        if (item.getCodif() != null){
                            mPublication.setCodif(item.getCodif());
                        }

                        mPublication.setTimestamp(new Date());

                        BaseService.getPublicationDAO().createOrUpdate(mPublication);

                        if (flowType == PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeDiscovery &&
                                !mPublication.getPromoFlag() &&
                                mPublication.getPutForwardType() == 1) {
                            flow = BaseService.getPublicationsFlowDAO().findForFlowType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested);
                            if (flow == null) {
                                flow = new PublicationsFlow();
                                flow.setType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested.ordinal());
                            }
                        }

                        if (flow != null) {
                            PublicationsFlowJoin flowJoin = new PublicationsFlowJoin();
                            flowJoin.setFlow(flow);
                            flowJoin.setPublication(mPublication);

                            BaseService.getPublicationsFlowJoinDAO().createOrUpdate(flowJoin);
                        }
                        lst1.add(mPublication);
                    }

                    if (flow != null) {
                        flow.setTimestamp(new Date());

                        BaseService.getPublicationsFlowDAO().createOrUpdate(flow);
                    }

                    // The cast holds because retList is created as an ArrayList.
                    return (ArrayList<FavoriteTitle>)retList;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return favoriteTitleList;
    }

    /**
     * Synchronous import that marks the titles of publications seen for the first time. For each
     * valid item with no stored publication, the title's isNew flag is set to true and saved, and
     * the title is added to the returned list. All other steps match the other
     * PublicationServerItem imports. Returns null when the batch call throws SQLException.
     */
    public List<PublicationTitle> createOrUpdatePublicationsFromServerItemsAndStartNotificationAlert(final JSONArray items, final PublicationsFlow.PublicationsFlowType flowType){
        List<PublicationTitle> titlesList = null;
        try {
            titlesList = BaseService.getPublicationDAO().callBatchTasks(new Callable<ArrayList<PublicationTitle>>() {
                public ArrayList<PublicationTitle> call() throws Exception {
                    ArrayList<Publication> lst1 = new ArrayList<Publication>();
                    Publication mPublication;
                    List<PublicationTitle> retList = new ArrayList<PublicationTitle>();

                    List<PublicationServerItem> lst = movePublicationsJSONToServerItem(items);
                    createOrUpdateTitlesForFromPublicationServerItems(lst);

                    PublicationsFlow flow = null;
                    if (flowType != PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone) {
                        // The requested flow's old joins are deleted before this batch links new
                        // publications to it.
                        BaseService.getPublicationsFlowJoinDAO().deleteForFlow(flowType);
                        flow = BaseService.getPublicationsFlowDAO().findForFlowType(flowType);
                        if (flow == null) {
                            flow = new PublicationsFlow();
                            flow.setType(flowType.ordinal());
                        }
                    }

                    for (PublicationServerItem item : lst) {
                        if (!publicationServerItemIsValid(item)) {
                            continue;
                        }

                        long titleId = item.getTitleId();
                        long publicationId = item.getPublicationId();
                        mPublication = publicationForId(titleId, publicationId);
                        if (mPublication == null) {
                            mPublication = new Publication();
                            // The title is saved right after isNew is set, so the flag is stored
                            // even for titles that the title step had loaded with isNew false.
                            // Several new issues of the same title add it to the list several
                            // times.
                            PublicationTitle pubTitle = BaseService.getPublicationTitleDAO().findTitleForId(titleId);
                            if (pubTitle != null){
                                pubTitle.setIsNew(true);
                                BaseService.getPublicationTitleDAO().createOrUpdate(pubTitle);
                                retList.add(pubTitle);
                            }
                        }

                        // Reading the title again returns the row that was just updated above.
                        mPublication.setTitle(BaseService.getPublicationTitleDAO().findTitleForId(titleId));

                        if (item.getBarcode() != null){
                            BarCode mBarcode = BaseService.getBarCodeDAO().findBarCodeById(item.getBarcode().getId());
                            if (mBarcode == null){
                                mBarcode = item.getBarcode();
                            }
                            BaseService.getBarCodeDAO().createOrUpdate(mBarcode);
                            mPublication.setBarcode(mBarcode);
                        }

                        // Same cover rule as the other imports: a changed URL evicts the cached
                        // image and clears the local path first.
                        if (mPublication.getCover() == null) {
                            mPublication.setCover(new PublicationCover());
                        } else if (!mPublication.getCover().getPrimaryCoverUrl().equalsIgnoreCase(item.getCoverUrl())) {
                            flushPublicationCoverFromCache(mPublication);
                            mPublication.getCover().setCoverLocalUrl("");
                        }
                        mPublication.getCover().setCoverUrl(item.getCoverUrl());
                        BaseService.getPublicationCoverDAO().createOrUpdate(mPublication.getCover());
                        mPublication.setGuidIssueId(item.getGuidIssueId());
                        mPublication.setIsLocked(item.getIsLocked());
                        mPublication.setPublicationId(publicationId);
                        mPublication.setPublicationIdString(item.getPublicationIdString());
                        mPublication.setPrice(item.getPrice());
                        mPublication.setReleaseDate(item.getReleaseDate());
                        mPublication.setReturnDate(item.getReturnDate());
                        mPublication.setHeaderType(item.getHeaderType());
                        mPublication.setHeaderLabel(item.getHeaderLabel());
                        mPublication.setMoreInfo(item.getMoreInfo());
                        mPublication.setPutForwardType(item.getPutForwardType());
                        mPublication.setPopularity(item.getPopularity());
                        mPublication.setRestricted(item.getRestricted());
                        mPublication.setReleaseToday(item.getReleasedToday());
                        mPublication.setTitleType(item.getTitleType());
                        mPublication.setAdditionalCovers(item.getAdditionalCovers());
                        mPublication.setPriceReference(item.getPriceRef());
                        mPublication.setNoteParut(item.getNoteParut());

                        mPublication.setPromoFlag(item.getPromoflag());
                        mPublication.setLibSousTheme(item.getLibsoustheme());
                        mPublication.setCleRegroupement(item.getCleRegroupement());
                        mPublication.setIssueType(item.getIssueType());
                        mPublication.setIssueNumber(item.getIssueNumber());
                        mPublication.setFormFactor(item.getFormFactor());
                        mPublication.setAvailableForBid(item.getAvailableForBid());
                        mPublication.setLikesCount(item.getLikesCount());
                        mPublication.setFree(item.isFree());
                        mPublication.setShareMessage(item.shareMessage());

                        mPublication.setContest(item.getContest());

                        // Codif is kept from the stored row when the item has none.
                        if (item.getCodif() != null){
                            mPublication.setCodif(item.getCodif());
                        }


                        mPublication.setTimestamp(new Date());

                        BaseService.getPublicationDAO().createOrUpdate(mPublication);

                        if (flowType == PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeDiscovery &&
                                !mPublication.getPromoFlag() &&
                                mPublication.getPutForwardType() == 1) {
                            flow = BaseService.getPublicationsFlowDAO().findForFlowType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested);
                            if (flow == null) {
                                flow = new PublicationsFlow();
                                flow.setType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested.ordinal());
                            }
                        }

                        if (flow != null) {
                            PublicationsFlowJoin flowJoin = new PublicationsFlowJoin();
                            flowJoin.setFlow(flow);
                            flowJoin.setPublication(mPublication);

                            BaseService.getPublicationsFlowJoinDAO().createOrUpdate(flowJoin);
                        }
                        lst1.add(mPublication);
                    }

                    if (flow != null) {
                        flow.setTimestamp(new Date());

                        BaseService.getPublicationsFlowDAO().createOrUpdate(flow);
                    }

                    // The cast holds because retList is created as an ArrayList.
                    return (ArrayList<PublicationTitle>)retList;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return titlesList;
    }

    /**
     * Turns each element of the array into a PublicationServerItem. An element that is not a JSON
     * object, or whose constructor throws JSONException, is printed and skipped. The output keeps
     * input order but can be shorter, and an empty array gives an empty list.
     */
    private List<PublicationServerItem> movePublicationsJSONToServerItem(JSONArray jsonArray) {
        List<PublicationServerItem> lst = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                PublicationServerItem serverItem = new PublicationServerItem(jsonItem);
                lst.add(serverItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return lst;
    }

    /**
     * Same as above for PublicationInfiniteServerItem: failing elements are printed and skipped,
     * and input order is kept.
     */
    private List<PublicationInfiniteServerItem> movePublicationsJSONToInfiniteServerItem(JSONArray jsonArray) {
        List<PublicationInfiniteServerItem> lst = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                PublicationInfiniteServerItem serverItem = new PublicationInfiniteServerItem(jsonItem);
                lst.add(serverItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return lst;
    }

    /**
     * An item is kept when its publication id is zero or more, its title id is positive, its title
     * label is non-empty, its release date is set, and its price is not negative unless it is
     * free. For example, a price of -1 passes only when isFree() is true, while a price of 0
     * passes whether the item is free or not.
     */
    private static boolean publicationServerItemIsValid(PublicationServerItem item) {
        return (item.getPublicationId() >= 0 && item.getTitleId() > 0 && item.getTitleLabel() != null && item.getTitleLabel().length() != 0 && (!(item.getPrice() < 0) || item.isFree()) && item.getReleaseDate() != null);
    }

    /**
     * Free items are accepted with no further checks. Other items need a positive publication id,
     * a price above zero, a positive title id, a non-empty title label and a release date. For
     * example, a non-free item with price 0 or publication id 0 is rejected here, though both
     * would pass publicationServerItemIsValid.
     */
    private static boolean publicationInfiniteServerItemIsValid(PublicationInfiniteServerItem item) {
        if(item.isFree()){
            return true;
        }
        return (item.getPublicationId() > 0 && item.getTitleId() > 0 && item.getTitleLabel() != null && item.getTitleLabel().length() != 0 && !(item.getPrice() <= 0) && item.getReleaseDate() != null);
    }

    /**
     * Only the title fields are checked, so a title can be saved even when its publication is
     * rejected later, for example for a missing release date.
     */
    private static boolean titleServerItemIsValid(PublicationServerItem item) {
        return (item.getTitleId() > 0 && item.getTitleLabel() != null && item.getTitleLabel().length() != 0);
    }

    /**
     * Same title check for infinite-format items. Free items can pass
     * publicationInfiniteServerItemIsValid while failing this check.
     */
    private static boolean titleInfiniteServerItemIsValid(PublicationInfiniteServerItem item) {
        return (item.getTitleId() > 0 && item.getTitleLabel() != null && item.getTitleLabel().length() != 0);
    }

    /**
     * Looks up a publication by the pair of title id and publication id. The import methods treat
     * a null result as a publication not yet stored.
     */
    public static Publication publicationForId(long titleId, long publicationId) {
        return BaseService.getPublicationDAO().findPublication(titleId, publicationId);
    }

    public static Publication publicationByTitleId(long titleId) {
        return BaseService.getPublicationDAO().findPublicationByTitleId(titleId);
    }

    public static Publication publicationByGuid(String guid) {
        return BaseService.getPublicationDAO().findPublicationByGuid(guid);
    }

    /**
     * Returns the stored title's name, or null when no title has that id.
     */
    public static String stringFromTitleId(long titleId) {
        PublicationTitle title = BaseService.getPublicationTitleDAO().findTitleForId(titleId);

        return (title != null) ? title.getName() : null;
    }

    public static List<PublicationTitle> getAllPublicationTitles() {
        return BaseService.getPublicationTitleDAO().findAll();
    }

    /**
     * Stores reader data for one publication from a server JSON object, in one batch. The reader
     * is found by its publication or created, its page count is set and saved, and then its PDF
     * and image URL lists are replaced. Returns a one-element list holding the saved reader
     * object, or null when the batch call throws SQLException.
     */
    public List<PublicationReader> createOrUpdatePublicationsReader(final JSONObject item, final Publication mPublication) {
        List<PublicationReader> readersList = null;
        try {
            readersList = getPublicationReaderDAO().callBatchTasks(new Callable<ArrayList<PublicationReader>>() {
                @Override
                public ArrayList<PublicationReader> call() throws Exception {

                    ArrayList<PublicationReader> retList = new ArrayList<PublicationReader>();
                    PublicationReaderServerItem serverItem = new PublicationReaderServerItem(item);

                    // The reader is found through its publication; if none is found, a new one is
                    // created and inserted by createOrUpdate below.
                    PublicationReader mPublicationReader = publicationReaderForPublication(mPublication);
                    if (mPublicationReader == null){
                        mPublicationReader = new PublicationReader();
                    }
                    mPublicationReader.setIssuePagesCount(serverItem.getPagesCount());
                    mPublicationReader.setPublication(mPublication);

                    getPublicationReaderDAO().createOrUpdate(mPublicationReader);

                    // reload the stored reader to attach the urls to it
                    PublicationReader storedReader = publicationReaderForPublication(mPublication);
                    // Stored PDF URLs are replaced only when the server sends a non-empty list; a
                    // missing or empty list leaves the existing URLs as they are. Old URLs are
                    // deleted before the new ones are written, so the reader ends with the list as
                    // sent, minus any entry whose getString throws.
                    if (serverItem.getPdfsUrls() != null && serverItem.getPdfsUrls().length() > 0){
                        deleteURLPdfs(storedReader);
                        for (int i=0;i<serverItem.getPdfsUrls().length();i++){
                            try {
                                getUrlPdfPublicationDAO().createOrUpdate(new UrlPdfPublication(serverItem.getPdfsUrls().getString(i), storedReader));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Image URLs follow the same rule: they are replaced for a non-empty list and
                    // kept otherwise.
                    if (serverItem.getImagesUrls() != null && serverItem.getImagesUrls().length() > 0){
                        deleteURLImages(storedReader);
                        for (int i=0;i<serverItem.getImagesUrls().length();i++){
                            try {
                                getUrlImagePublicationDAO().createOrUpdate(new UrlImagePublication(serverItem.getImagesUrls().getString(i), storedReader));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The list holds the object that was saved, not the reloaded storedReader that
                    // the URLs were attached to.
                    retList.add(mPublicationReader);

                    return retList;
                }
            });
        } catch (SQLException e){
            e.printStackTrace();
        }
        return readersList;
    }

    public static PublicationReader publicationReaderForPublication(Publication mPublication) {
        return getPublicationReaderDAO().findPublicationReader(mPublication);
    }

    /**
     * Returns null after printing the error when the query throws SQLException.
     */
    public static PublicationReader publicationReaderById(long id) {
        PublicationReader mPublicationReader = null;
        try {
            mPublicationReader = getPublicationReaderDAO().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return mPublicationReader;
    }

    /**
     * Deletes the PDF URLs the DAO holds for this reader. createOrUpdatePublicationsReader calls
     * it before writing a new list.
     */
    public static void deleteURLPdfs(PublicationReader mPublicationReader) {
        getUrlPdfPublicationDAO().deleteURLPdfs(mPublicationReader);
    }

    /**
     * Deletes the image URLs the DAO holds for this reader, before a new list is written.
     */
    public static void deleteURLImages(PublicationReader mPublicationReader) {
        getUrlImagePublicationDAO().deleteURLImages(mPublicationReader);
    }

    /**
     * Saves one PDF URL row through createOrUpdate.
     */
    public static void updatePdfUrl(UrlPdfPublication mUrlPdfPublication) {
        getUrlPdfPublicationDAO().createOrUpdate(mUrlPdfPublication);
    }

    /**
     * Synchronous counterpart of the delegate-based import. The same steps, including sending
     * eligible Discovery items to Suggested, run inside one batch, and the saved publications are
     * returned directly. Returns null when the batch call throws SQLException, and an empty list
     * when no item is valid.
     */
    public List<Publication> createOrUpdatePublicationsFromServerItems(final JSONArray items, final PublicationsFlow.PublicationsFlowType flowType) {
        List<Publication> pubList = null;
        try {
            pubList = BaseService.getPublicationDAO().callBatchTasks(new Callable<ArrayList<Publication>>() {
                public ArrayList<Publication> call() throws Exception {
                    ArrayList<Publication> retList = new ArrayList<Publication>();
                    Publication mPublication;
                    // Null until the first eligible Discovery item, so imports without one leave
                    // the Suggested flow untouched.
                    PublicationsFlow suggestedFlow = null;

                    List<PublicationServerItem> lst = movePublicationsJSONToServerItem(items);
                    // Titles are saved before publications so that findTitleForId below can find
                    // each valid item's title.
                    createOrUpdateTitlesForFromPublicationServerItems(lst);

                    PublicationsFlow flow = null;
                    if (flowType != PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone) {
                        // Deleting the flow's joins first means the flow is linked only to
                        // publications from this call.
                        BaseService.getPublicationsFlowJoinDAO().deleteForFlow(flowType);
                        flow = BaseService.getPublicationsFlowDAO().findForFlowType(flowType);
                        if (flow == null) {
                            flow = new PublicationsFlow();
                            flow.setType(flowType.ordinal());
                        }
                    }

                    for (PublicationServerItem item : lst) {
                        if (!publicationServerItemIsValid(item)) {
                            continue;
                        }

                        long titleId = item.getTitleId();
                        long publicationId = item.getPublicationId();
                        // Looks up by title id and publication id; a miss creates a new
                        // publication.
                        mPublication = publicationForId(titleId, publicationId);
                        if (mPublication == null) {
                            mPublication = new Publication();
                        }

                        mPublication.setTitle(BaseService.getPublicationTitleDAO().findTitleForId(titleId));

                        // A barcode already stored under that id is reused unchanged; only an
                        // unknown id stores the item's own barcode.
                        if (item.getBarcode() != null){
                            BarCode mBarcode = BaseService.getBarCodeDAO().findBarCodeById(item.getBarcode().getId());
                            if (mBarcode == null){
                                mBarcode = item.getBarcode();
                            }
                            BaseService.getBarCodeDAO().createOrUpdate(mBarcode);
                            mPublication.setBarcode(mBarcode);
                        }

                        // A changed cover URL, compared ignoring case, evicts the image cached
                        // under the stored URL and clears the local path before the new URL is
                        // set.
                        if (mPublication.getCover() == null) {
                            mPublication.setCover(new PublicationCover());
                        } else if (!mPublication.getCover().getPrimaryCoverUrl().equalsIgnoreCase(item.getCoverUrl())) {
                            flushPublicationCoverFromCache(mPublication);
                            mPublication.getCover().setCoverLocalUrl("");
                        }
                        mPublication.getCover().setCoverUrl(item.getCoverUrl());
                        BaseService.getPublicationCoverDAO().createOrUpdate(mPublication.getCover());
                        mPublication.setGuidIssueId(item.getGuidIssueId());
                        mPublication.setIsLocked(item.getIsLocked());
                        mPublication.setPublicationId(publicationId);
                        mPublication.setPublicationIdString(item.getPublicationIdString());
                        mPublication.setPrice(item.getPrice());
                        mPublication.setReleaseDate(item.getReleaseDate());
                        mPublication.setReturnDate(item.getReturnDate());
                        mPublication.setHeaderType(item.getHeaderType());
                        mPublication.setHeaderLabel(item.getHeaderLabel());
                        mPublication.setMoreInfo(item.getMoreInfo());
                        mPublication.setPutForwardType(item.getPutForwardType());
                        mPublication.setPopularity(item.getPopularity());
                        mPublication.setRestricted(item.getRestricted());
                        mPublication.setReleaseToday(item.getReleasedToday());
                        mPublication.setTitleType(item.getTitleType());
                        mPublication.setAdditionalCovers(item.getAdditionalCovers());
                        mPublication.setPriceReference(item.getPriceRef());
                        mPublication.setNoteParut(item.getNoteParut());

                        mPublication.setPromoFlag(item.getPromoflag());
                        mPublication.setLibSousTheme(item.getLibsoustheme());
                        mPublication.setCleRegroupement(item.getCleRegroupement());
                        mPublication.setIssueType(item.getIssueType());
                        mPublication.setIssueNumber(item.getIssueNumber());
                        mPublication.setFormFactor(item.getFormFactor());
                        mPublication.setAvailableForBid(item.getAvailableForBid());
                        mPublication.setLikesCount(item.getLikesCount());
                        mPublication.setFree(item.isFree());
                        mPublication.setShareMessage(item.shareMessage());

                        mPublication.setContest(item.getContest());

                        // Codif is replaced only when present, otherwise the stored value stays.
                        if (item.getCodif() != null){
                            mPublication.setCodif(item.getCodif());
                        }

                        mPublication.setTimestamp(new Date());

                        BaseService.getPublicationDAO().createOrUpdate(mPublication);

                        // In the Discovery flow, qualifying items are joined to Suggested instead,
                        // just as in the asynchronous variant.
                        PublicationsFlow joinFlow = flow;
                        if (flowType == PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeDiscovery &&
                                !mPublication.getPromoFlag() &&
                                mPublication.getPutForwardType() == 1) {
                            // The first eligible item deletes Suggested's old joins and saves that
                            // flow with a fresh timestamp. Later eligible items reuse the loaded
                            // object without clearing it again.
                            if (suggestedFlow == null) {
                                BaseService.getPublicationsFlowJoinDAO().deleteForFlow(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested);
                                suggestedFlow = BaseService.getPublicationsFlowDAO().findForFlowType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested);
                                if (suggestedFlow == null) {
                                    suggestedFlow = new PublicationsFlow();
                                    suggestedFlow.setType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested.ordinal());
                                }
                                suggestedFlow.setTimestamp(new Date());
                                BaseService.getPublicationsFlowDAO().createOrUpdate(suggestedFlow);
                            }
                            joinFlow = suggestedFlow;
                        }

                        // joinFlow is null only for flowType None, and then no join is written.
                        if (joinFlow != null) {
                            PublicationsFlowJoin flowJoin = new PublicationsFlowJoin();
                            flowJoin.setFlow(joinFlow);
                            flowJoin.setPublication(mPublication);

                            BaseService.getPublicationsFlowJoinDAO().createOrUpdate(flowJoin);
                        }
                        retList.add(mPublication);
                    }

                    // Only the requested flow is timestamped and saved here; Suggested was saved
                    // when it was first loaded.
                    if (flow != null) {
                        flow.setTimestamp(new Date());

                        BaseService.getPublicationsFlowDAO().createOrUpdate(flow);
                    }

                    // retList holds the valid items in input order and becomes the method's result
                    // through callBatchTasks.
                    return retList;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return pubList;
    }
}
