/*
 * Shows one publication as a swipeable reader: it loads a reader record by the id in the intent,
 * gives its image and PDF page lists to a pager adapter, and builds a footer strip of small
 * thumbnails plus one larger thumbnail that slides along it. Touching the footer maps the finger's
 * x position to a page, previews it, and moves the pager there on release; clicking the pager
 * toggles header and footer. In landscape a pager position covers two pages, so indexes are halved
 * or doubled between the footer, the pager and the saved state. Each onResume starts background
 * PDF downloads that report back through a Handler to a progress bar. initData must run before any
 * thumbnail move or footer touch, because those use the metrics and page count it sets.
 */
package com.pelrilin.zeens.app.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.BaseActionBarActivity;
import com.pelrilin.zeens.data.bean.PublicationReader;
import com.pelrilin.zeens.data.bean.UrlImagePublication;
import com.pelrilin.zeens.data.bean.UrlPdfPublication;
import com.pelrilin.zeens.listeners.blocks.services.downloadPdfThreadBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPDFWebServiceBlock;
import com.pelrilin.zeens.server.webservices.PdfDownloadedWebServices;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.ReaderStateAdapter;
import com.pelrilin.zeens.widget.ui.CirclePageIndicator;
import com.pelrilin.zeens.widget.ui.CustomViewPager;
import com.pelrilin.zeens.widget.ui.PageIndicator;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Liseuse de zeen
 */
public class ReaderActivity extends BaseActionBarActivity implements Handler.Callback{

    /**
     * Read in onCreate from PublicationsService; when it is null the activity finishes before any
     * view is bound.
     */
    private PublicationReader currentPublicationReader = null;

    /**
     * Both lists stay null when the reader has no entries, so the adapter, the footer loop and
     * changeVignette must handle null.
     */
    ArrayList<UrlImagePublication> imagesList    = null;
    ArrayList<UrlPdfPublication>   pdfsList      = null;
    /**
     * Page index chosen in the footer or restored from state; when it is sent to the indicator in
     * landscape it is halved, because a landscape pager item holds two pages.
     */
    int                            curCount      = 0;
    /**
     * Pager item last shown in portrait, captured when the device turns to landscape and saved as
     * lastIndexPortrait.
     */
    int currentIndexPortrait  = 0;
    int currentIndexLandscape = 0;
    private int downloadedCount = 0;

    /**
     * Page count of the issue, set in initData and used as the divisor for the thumbnail step and
     * the touch slot width.
     */
    int                totalCount = 0;
    /**
     * Refreshed by initData, so a rotation updates the width that getPageNumPos divides.
     */
    DisplayMetrics     dM;
    private TextView   currentPage;
    /**
     * Starts at 1 until initData replaces it with the pixel step between page positions.
     */
    int                iteration  = 1;

    private ReaderStateAdapter mAdapter;
    private CustomViewPager    mPager;

    private PageIndicator  mIndicator;
    private RelativeLayout readerLayout;
    private LinearLayout   headerLinear;
    private LinearLayout   footerLinear;
    private RelativeLayout footerCurrentPage;
    private ImageView      backBtn;
    private ImageView      currentPageImage;
    private ProgressBar    mProgress;
    private TextView       title;
    boolean                needToSelect = true;

    /**
     * Uses the Configuration constants, where 1 is portrait and 2 is landscape; the restore code
     * below compares the saved value with these numbers.
     */
    int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);


        //récupéraiton de l'id de la publication dans les extras de l'intent
        long id = getIntent().getLongExtra(getString(R.string.activity_publication_detail_publication_reader), 0);
        // The extra defaults to 0 when absent, so 0 means no publication id was passed.
        if (id == 0) {
            finish();
            return;
        }
        //récupération de la publication
        currentPublicationReader = PublicationsService.publicationReaderById(id);
        if (currentPublicationReader == null) {
            finish();
            return;
        }
        // Si il y a des images pour la publication
        if (currentPublicationReader.getIssuePagesUrlImage() != null && currentPublicationReader.getIssuePagesUrlImage().size() > 0) {
            imagesList = new ArrayList<>(currentPublicationReader.getIssuePagesUrlImage());
        }
        // Si il y a des pdf pour la publication
        if (currentPublicationReader.getIssuePdfUrls() != null && currentPublicationReader.getIssuePdfUrls().size() > 0) {
            pdfsList = new ArrayList<>(currentPublicationReader.getIssuePdfUrls());
        }
        //récupération de views par IDs
        readerLayout = (RelativeLayout) findViewById(R.id.readerLayout);
        headerLinear = (LinearLayout) findViewById(R.id.reader_header);
        footerLinear = (LinearLayout) findViewById(R.id.reader_footer);
        footerCurrentPage = (RelativeLayout) findViewById(R.id.reader_footer_current_page);
        backBtn = (ImageView) findViewById(R.id.reader_header_back);
        currentPageImage = (ImageView) findViewById(R.id.reader_footer_current_page_image);
        title = (TextView) findViewById(R.id.reader_header_title);
        currentPage = (TextView) findViewById(R.id.reader_current_page);
        mPager = (CustomViewPager) findViewById(R.id.reader_pager);
        mIndicator = (CirclePageIndicator)findViewById(R.id.reader_indicator);
        mProgress = (ProgressBar)findViewById(R.id.progressDownload);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mProgress.setProgressTintList(ColorStateList.valueOf(Color.RED));
        }else {
            mProgress.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        }

        // Read before the adapter is built because the adapter takes the orientation to decide its
        // page layout.
        mOrientation = getApplicationContext().getResources().getConfiguration().orientation;

        //Clear back stack tous les Popups fragments
        getSupportFragmentManager().popBackStack(null, getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);

        // The page lists may be null here, and the page count comes from the reader rather than
        // from the list sizes.
        mAdapter = new ReaderStateAdapter(getApplicationContext(), getSupportFragmentManager(), imagesList, pdfsList, currentPublicationReader.getIssuePagesCount(), mOrientation);


        // Restauration de l'index courant, converti selon le changement d'orientation
        if (savedInstanceState != null) {
            // lastIndex holds the pager item in the saved orientation's units, so it is converted
            // when the orientation has changed since the save.
            curCount = savedInstanceState.getInt("lastIndex", 0);
            currentIndexPortrait = savedInstanceState.getInt("lastIndexPortrait", 0);

            // Example: saved in landscape at item 3 with lastIndexPortrait 7, now portrait: 3
            // becomes 6, and since 6 + 1 equals 7 it becomes 7, the exact portrait page.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                int m = savedInstanceState.getInt("mOrientation", mOrientation);
                if (m == 2)
                    curCount = 2 * curCount;

                if ((curCount + 1) == savedInstanceState.getInt("lastIndexPortrait", 0))
                    curCount += 1;
            } else {
                // Going from portrait to landscape, portrait item 7 becomes landscape item 3 by
                // integer division.
                int m = savedInstanceState.getInt("mOrientation", mOrientation);
                if (m == 1) {
                    curCount = curCount / 2;
                }
            }
        }

        // ViewPager raises a limit below 1 to its default of 1, so one page on each side is still
        // kept.
        mPager.setOffscreenPageLimit(0);
        mPager.setAdapter(mAdapter);
        mPager.setVisibility(View.VISIBLE);
        mPager.setPagingEnabled(true);


        // Later page changes go through the indicator: its listener receives onPageSelected, and
        // setCurrentItem moves the pager.
        mIndicator.setViewPager(mPager);

        // Only the publication and its title are checked for null; the title name and release date
        // are used without a check.
        if(currentPublicationReader.getPublication() != null
                && currentPublicationReader.getPublication().getTitle() != null) {

            title.setText(CommonCode.getBoldString(
                    currentPublicationReader.getPublication().getTitle().getName().toUpperCase(),
                    " DU " + CommonCode.getDateFormatterComplet(currentPublicationReader.getPublication().getReleaseDate()).toUpperCase(), true));
        }

        backBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );


        // Header visibility decides the toggle, and showHeader and hideHeader animate the header,
        // footer, page label and big thumbnail together.
        mPager.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(headerLinear.getVisibility() == View.GONE) {
                            showHeader();
                        } else {
                            hideHeader();
                        }
                    }
                }
        );

        // DOWN and MOVE only preview the page under the finger, updating the big thumbnail and
        // label only when the index changes; UP commits the page to the pager. Returning true
        // consumes every event on the footer.
        footerLinear.setOnTouchListener(
                new View.OnTouchListener() {

                    private boolean moved;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            moved = false;
                            Log.e("ACTION_DOWN", "X:" + event.getX() + " Pos:" + getPageNumPos(event));
                            // getPageNumPos is called again for each check, so the log, the
                            // comparison and the stored value each compute the page from the same
                            // event.
                            if (curCount != getPageNumPos(event)) {
                                curCount = getPageNumPos(event);
                                changeVignette(curCount);
                                currentPage.setText(getFormatterPosition(curCount));
                                CommonCode.ZoomIn(currentPageImage, getApplicationContext());
                            }
                        }

                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            moved = true;
                            if (curCount != getPageNumPos(event)) {
                                curCount = getPageNumPos(event);
                                changeVignette(curCount);
                                currentPage.setText(getFormatterPosition(curCount));
                                CommonCode.ZoomIn(currentPageImage, getApplicationContext());
                            }
                            Log.e("ACTION_MOVE","X:"+event.getX()+" Pos:"+getPageNumPos(event));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The orientation is read from the current configuration here, not
                            // from mOrientation.
                            if(getApplicationContext().getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
                                mIndicator.setCurrentItem(curCount);
                            }else{
                                mIndicator.setCurrentItem(curCount / 2);
                            }
                            Log.e("ACTION_UP","X:"+event.getX()+" Pos:"+getPageNumPos(event));
                        }
                        return true;
                    }
                }
        );
        // Must run before the footer loop, which is bounded by totalCount, and before
        // changeVignette, which uses iteration.
        initData();
        mIndicator.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // In portrait, a pager position is a page index, and the label shows it
                        // 1-based. In landscape, position n shows the pair that starts at page
                        // index 2n - 1, which is page 2n 1-based; getFormatterPosition turns 0
                        // into 1.
                        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            currentPage.setText(getFormatterPosition(position + 1));
                            changeVignette(position);
                        } else {
                            currentPage.setText(getFormatterPosition(position * 2));
                            changeVignette(Math.max(position * 2 - 1, 0));
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Any scroll state change, including the start of a drag, hides the header
                        // if it is shown.
                        if(headerLinear.getVisibility() == View.VISIBLE){
                            hideHeader();
                        }
                    }
                }
        );

        // One small thumbnail per page, bounded by both the page count and the image list, so
        // missing images simply give fewer thumbnails.
        for (int i=0;imagesList != null && i<totalCount && i<imagesList.size();i++){
            View view = addViewForImageFotter(imagesList.get(i).getUrl());
            footerLinear.addView(view);
        }
        // On a restore curCount is already converted to the current orientation's units, so the
        // pager opens on the saved page.
        changeVignette(curCount);
        mIndicator.setCurrentItem(curCount);
    }

    @Override
    public void updateTintColor() {

    }

    /**
     * lastIndexPortrait is the live pager item in portrait, or the portrait item remembered at the
     * last switch to landscape, so a later return to portrait can recover the exact page.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //sauvegarde l'index du cens en cours,
        outState.putInt("lastIndex", mPager.getCurrentItem());
        outState.putInt("mOrientation", mOrientation);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
            outState.putInt("lastIndexPortrait", mPager.getCurrentItem());
        else
            outState.putInt("lastIndexPortrait", currentIndexPortrait);

    }

    /**
     * Re-run after a rotation because the screen width, and so the step, changes; it also resets
     * the page label to 1.
     */
    public void initData() {
        dM = getResources().getDisplayMetrics();
        totalCount = currentPublicationReader.getIssuePagesCount();
        // This is the horizontal step, in pixels, between two page positions for the thumbnail in
        // changeVignette. With a width of 1080 and 40 pages, it is 1052 / 40, truncated to 26.
        // Its basis differs from the slot width in getPageNumPos, so changing one does not
        // follow the other. A totalCount of 0 makes this division throw.
        iteration = (dM.widthPixels - 28) / totalCount;
        mProgress.setMax(currentPublicationReader.getIssuePagesCount());
        currentPage.setText(getFormatterPosition(1));
    }

    /**
     * Any exception thrown while launching an activity is caught and dropped, so the caller gets
     * no error and nothing is started.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * On turning to landscape the portrait pager item is captured before initData recomputes the
     * metrics.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mOrientation = newConfig.orientation;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentIndexPortrait = mPager.getCurrentItem();
        }
        mPager.setVisibility(View.VISIBLE);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
            getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
        }
        showHeader();
        startDownloadPdfs();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The null check covers calls made before the views are bound, since headerLinear is assigned
     * in onCreate.
     */
    public void showHeader(){
        if(headerLinear!=null) {
            CommonCode.showByAlpha(currentPage, getApplicationContext());
            CommonCode.SlideDownIn(headerLinear, getApplicationContext());
            CommonCode.SlideUpIn(footerLinear, getApplicationContext());
            CommonCode.ZoomIn(currentPageImage, getApplicationContext());
        }
    }
    public void hideHeader(){
        if(headerLinear!=null) {
            CommonCode.HideByAlpha(currentPage, getApplicationContext());
            CommonCode.SlideUpOut(headerLinear, getApplicationContext());
            CommonCode.SlideDownOut(footerLinear, getApplicationContext());
            CommonCode.ZoomOut(currentPageImage, getApplicationContext());
        }
    }


    /**
     * 0 is shown as 1, so a first page given 0-based still reads 1. Example: 9 with 40 pages gives
     * "9/40" with the "9" drawn 1.5 times larger.
     */
    public Spannable getFormatterPosition(int url){
        if(url==0)
            url=url+1;
        // The span covers only the digits of the page number, whose length comes from its string
        // form.
        Spannable text = CommonCode.getBoldString(url+"", "/"+totalCount, true);
        RelativeSizeSpan change = new RelativeSizeSpan((float) 1.5);
        text.setSpan(change, 0, (url+"").length(), 0);
        return text;
    }

    /**
     * Each PDF index is passed both as the thread number and as the list position.
     */
    public void startDownloadPdfs(){

        ThreadPoolExecutor executor  = null;
        int corePoolSize = Runtime.getRuntime().availableProcessors();
        // The pool has a fixed size of twice the number of processors, and its queue is unbounded,
        // so every pending page is queued rather than rejected. A new pool is built each time
        // onResume runs and shut down once its pages are queued.
        executor = new ThreadPoolExecutor(corePoolSize*2, corePoolSize*2, 60L, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
        // downloadedCount is the count of finished PDFs for the progress bar. PDFs that
        // already have a local URI count at once, and the others count when their thread posts a
        // message. The loop walks the PDFs the reader has, none when it has none.
        downloadedCount = 0;
        for(int i=0;pdfsList != null && i<pdfsList.size();i++) {
            if (pdfsList.get(i).getUriLocal() != null && pdfsList.get(i).getUriLocal().length() > 0) {
                downloadedCount++;
                mProgress.setProgress(downloadedCount);
            } else {
                // Handler(this) binds to the calling thread's looper, the main thread in onResume,
                // so handleMessage can touch the progress bar.
                PdfThread t = new PdfThread(i, i,pdfsList.get(i).getUrl(), new Handler(this));
                executor.execute(t);
            }
        }
        // shutdown stops new tasks but lets the queued downloads run to completion.
        executor.shutdown();
    }

    /**
     * Builds a storage path from the remote URL: the segment holding ".pdf" gives the file name,
     * cut right after the extension, and the folder part starts at the title's id string. If no
     * segment holds ".pdf", both stay empty.
     */
    public void downloadPdf(final int position, final downloadPdfThreadBlock listner){
        String temp = pdfsList.get(position).getUrl();
        String url = "";
        String fileName = "";
        String[] parts = temp.split("/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].contains(".pdf")) {
                fileName = parts[i].substring(0, parts[i].indexOf(".pdf") + 4);
                url = temp.substring(temp.indexOf("" + currentPublicationReader.getPublication().getTitle().getIdString()), temp.indexOf(".pdf") - 1);
            }
        }
        // The folder is created under the external storage root when it is missing, before the
        // download writes into it.
        String rootPath = Environment.getExternalStorageDirectory().toString();
        File pdfpath = new File(rootPath + "/" + url);
        if (!pdfpath.exists()) {
            pdfpath.mkdirs();
        }
        // Relative path stored as the local URI on success, so the next startDownloadPdfs counts
        // this PDF at once instead of downloading it.
        final String fileUri = url + fileName;
        // Both callbacks go to the thread's listener, and each leads to one posted message, so a
        // failed download also advances the progress bar.
        PdfDownloadedWebServices.downloadPdfFromWebService(pdfsList.get(position).getUrl(), fileUri, new GetPDFWebServiceBlock() {
            @Override
            public void onSuccess(String result) {
                pdfsList.get(position).setUriLocal(fileUri);
                PublicationsService.updatePdfUrl(pdfsList.get(position));
                listner.onSuccess("true");
            }

            @Override
            public void onFail(Exception error) {
                listner.onFail(error);
            }
        });

    }

    /**
     * Each posted message, from a success or a failure, adds one to the count; the message content
     * is not read.
     */
    @Override
    public boolean handleMessage(Message msg) {
        downloadedCount++;
        mProgress.setProgress(downloadedCount);
        return true;
    }



    /**
     * Pool task for one PDF: it calls downloadPdf for its position and posts one message to the
     * handler when the download callback fires. As an inner class it reaches the activity's
     * pdfsList and downloadPdf.
     */
    public class PdfThread implements Runnable {

        int threadNo;
        int position;
        String pdfUrl;
        Handler handler;
        public static final String TAG = "PdfThread";
        public PdfThread(){}

        public PdfThread(int threadNo, int position, String pdfUrl,Handler handler) {
            this.threadNo = threadNo;
            this.position = position;
            this.handler = handler;
            this.pdfUrl = pdfUrl;
        }

        @Override
        public void run() {
            Log.i(TAG, "Starting Thread : " + threadNo);
            downloadPdf(position, new downloadPdfThreadBlock() {
                @Override
                public void onSuccess(String result) {
                    sendMessage(threadNo, "Thread Completed success");
                    Log.i(TAG, "Thread Completed " + threadNo);
                }

                @Override
                public void onFail(Exception e) {
                    sendMessage(threadNo, "Thread Completed Fail");
                    Log.i(TAG, "Thread Completed " + threadNo);
                }
            });
        }

        /**
         * obtainMessage puts the thread number in what and the text in obj, and sendToTarget
         * queues the message on the handler's thread.
         */
        public void sendMessage(int threadNo,String what){
            handler.obtainMessage(threadNo,what).sendToTarget();
        }

        /**
         * Decodes the URL's stream as a bitmap and returns null if opening or decoding throws.
         */
        private Bitmap getPdf(String url) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    /**
     * Example at density 2.0: the thumbnail is 56×80 px with 4 px side margins and 10 px top and
     * bottom margins.
     */
    private View addViewForImageFotter(final String image) {

        final ImageView imageView = new ImageView(this);
        float density = getResources().getDisplayMetrics().density;
        final int width = (int) (28 * density);
        final int height = (int) (40 * density);
        final LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(width, height);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int margin = (int) (2 * density);
        int margintop = (int) (5 * density);
        lllp.setMargins(margin, margintop,margin,margintop);
        // This second scale type replaces the CENTER_CROP set above.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(lllp);
        imageView.setAdjustViewBounds(true);
        loadImage(image,R.drawable.page_indisponible,imageView,width,height);
        return imageView;
    }


    /**
     * Loads the page's image into the larger 56×80 dp thumbnail, then moves it along the footer by
     * its left margin.
     */
    public void changeVignette(int position){
        float  density = getResources().getDisplayMetrics().density;
        int    width   = (int) (56 * density);
        int    height  = (int) (80 * density);
        // A position past the end of the image list, or a null list, gives a null URL.
        String url = imagesList != null && position < imagesList.size() ? imagesList.get(position).getUrl() : null;
        loadImage(url, R.drawable.page_indisponible, currentPageImage, width, height);
        final LinearLayout.MarginLayoutParams lllp = (ViewGroup.MarginLayoutParams)currentPageImage.getLayoutParams();
        // The big thumbnail slides along the footer by moving its left margin. It sits iteration ×
        // position px from the left, so page 10 sits at 260 px with the numbers above.
        lllp.setMargins(iteration * position,0,0,0);
        currentPageImage.setLayoutParams(lllp);
    }

    /**
     * Example: width 1080, density 3 and 40 pages give a slot of (1080 − 60) / 40 = 25.5 px; a
     * touch at x = 300 gives 11 − 1 = 10. Float division is used, so the slot keeps its fraction.
     */
    public int getPageNumPos(MotionEvent event){
        // Convertit l'abscisse du toucher en index de page, borné à [0, totalCount - 1]
        int pageNum= (int) (event.getX()/((dM.widthPixels - (20*dM.density))/totalCount))-1;
        // The − 1 makes touches in the first slot give −1, which is clamped to page 0.
        if (pageNum<0){
            pageNum=0;
        } else if (pageNum>=totalCount){
            pageNum=totalCount-1;
        }
        return pageNum;
    }
    /**
     * Decodes as a bitmap resized to width×height and shows the placeholder while loading and on
     * error; the application context ties the request to the application's lifecycle rather than
     * this activity's.
     */
    public void loadImage(String url,int placeHolder,ImageView imageview, int width, int height){
        Glide.with(getApplicationContext())
                .load(url)
                .asBitmap()
                .override(width,height)
                .error(placeHolder)
                .placeholder(placeHolder)
                .into(imageview);
    }
}
