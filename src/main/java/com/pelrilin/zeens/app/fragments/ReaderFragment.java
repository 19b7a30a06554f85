/*
 * Shows one reader page either as a PDF rendered by MuPDF or, when no PDF path is given, as a
 * zoomable image fetched with Picasso. A factory method sets the page fields directly. onCreate
 * restores them from saved state, and onSaveInstanceState writes them back under the same keys.
 * onViewCreated picks which container and spinner are visible. onResume then builds a MuPDFCore
 * from the external-storage paths and puts a new MuPDFReaderView into the inner PDF container. The
 * core is the native resource kept across calls, and both loadPdf and onDestroy release it before
 * dropping the reference.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.fragments.abstr.BaseFragment;
import com.pelrilin.zeens.external.touchimageview.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Date;

public final class ReaderFragment extends BaseFragment {

    private static final String TAG = "ReaderFragment";
    private static final String KEY_ONBOARDING_ID = "ReaderFragment:OnBoardingId";

    /**
     * Paths relative to root; a null or empty value means there is no PDF or image for that slot.
     * The second PDF path is passed to MuPDFCore together with the first.
     */
    private String urlPdf ;
    private String urlPdf2 ;
    private String urlImage ;
    private String urlImage2 ;

    private int position ;
    private TouchImageView contentImageView;
    private RelativeLayout relativeImageView ;
    private RelativeLayout relativePdfView ;
    private RelativeLayout relativePdfView2 ;
    private SpinKitView mPdfProgressBar;
    private SpinKitView mProgressBar;
    /**
     * Read only in onResume: while false, a non-empty second PDF path is added to the load.
     */
    private boolean isLoaded = false;
    /**
     * Owned by this fragment. loadPdf replaces it and onDestroy releases it, so any new code that
     * creates a core must first release the previous one.
     */
    MuPDFCore core = null;
    MuPDFReaderView readerView = null;
    /**
     * A Configuration orientation constant given by the caller, not read from the device;
     * landscape makes loadPdf show two pages.
     */
    int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Prefix for the relative PDF paths, so a path "a/b.pdf" becomes root + "a/b.pdf" under the
     * external storage directory.
     */
    private final String root = Environment.getExternalStorageDirectory().toString() + "/" ;
    private final int msRedraw = 100;

    /**
     * Wraps redrawTouch as a Runnable so that a refresh of the reader view can be posted as a
     * task.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            redrawTouch() ;
        }
    };

    /**
     * The framework recreates fragments through this no-argument constructor. Values set by
     * newInstance therefore come back after recreation only through the saved state read in
     * onCreate.
     */
    public ReaderFragment() {
    }


    /**
     * Fields are assigned directly rather than through arguments, so they outlive recreation only
     * via onSaveInstanceState and onCreate.
     */
    public static ReaderFragment newInstance(int position, String urlPdf, String urlImage, int mOrientation) {
        ReaderFragment fragment = new ReaderFragment();
        fragment.position = position;
        fragment.urlPdf = urlPdf;
        fragment.urlImage = urlImage;
        fragment.mOrientation = mOrientation ;
        return fragment;
    }

    /**
     * Two-page variant; it also fills the second PDF and image slots.
     */
    public static ReaderFragment newInstance(int position, String urlPdf, String urlImage, String urlSecondePdf, String urlSecondeImage, int mOrientation) {
        ReaderFragment fragment = new ReaderFragment();
        fragment.position = position;
        fragment.urlPdf = urlPdf;
        fragment.urlPdf2 = urlSecondePdf;
        fragment.urlImage = urlImage;
        fragment.urlImage2 = urlSecondeImage;
        fragment.mOrientation = mOrientation ;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh instance, so the newInstance values stay. Otherwise the
        // stored values overwrite them, and position and orientation keep their current values
        // when their keys are absent.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("ReaderFragment:Position", position);
            urlPdf = savedInstanceState.getString("ReaderFragment:UrlPdf");
            urlPdf2 = savedInstanceState.getString("ReaderFragment:UrlPdf2");
            urlImage = savedInstanceState.getString("ReaderFragment:UrlImage");
            urlImage2 = savedInstanceState.getString("ReaderFragment:UrlImage2");
            mOrientation = savedInstanceState.getInt("ReaderFragment:Orientation", mOrientation);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public Boolean isActionBarVisible() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        String url = null ;
        String url2 = null ;
        // Example: urlPdf "x.pdf" gives root + "x.pdf". If both paths are null or empty, nothing
        // is loaded and the image shown by onViewCreated stays. This runs on every resume, so each
        // return to the fragment builds a new core and a new reader view.
        if(urlPdf != null && urlPdf.length() > 0) url = root + urlPdf ;
        if(urlPdf2 != null && urlPdf2.length() > 0 && !isLoaded) url2 = root + urlPdf2 ;
        if(url != null || url2 != null) loadPdf(url, url2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reader, container, false);
        contentImageView = (TouchImageView) view.findViewById(R.id.fragment_reader_image_content);
        relativeImageView = (RelativeLayout) view.findViewById(R.id.fragment_reader_image_relative);
        relativePdfView = (RelativeLayout) view.findViewById(R.id.fragment_reader_pdf_view_relative);
        relativePdfView2 = (RelativeLayout) view.findViewById(R.id.fragment_reader_pdf_view_relative_2);
        mProgressBar = (SpinKitView)view.findViewById(R.id.cover_progressBar_kit);
        mPdfProgressBar=(SpinKitView)view.findViewById(R.id.pdf_progressBar_kit);
        relativePdfView.setVisibility(View.GONE);
        // Taps on the image are forwarded to the view three parents up, so a click handler higher
        // in the view hierarchy receives them.
        contentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(contentImageView.getParent() != null && contentImageView.getParent().getParent().getParent() != null)
                    ((View)contentImageView.getParent().getParent().getParent()).performClick();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any non-empty PDF path selects the PDF container and hides the image and both spinners.
        // Only the image branch starts a load here; the PDF is loaded later, in onResume.
        if ((urlPdf != null && urlPdf.length() > 0) || (urlPdf2 != null && urlPdf2.length() > 0)) {
            relativeImageView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            contentImageView.setVisibility(View.GONE);
            relativePdfView.setVisibility(View.VISIBLE);
            mPdfProgressBar.setVisibility(View.GONE);
        } else {
            relativeImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            contentImageView.setVisibility(View.VISIBLE);
            relativePdfView.setVisibility(View.GONE);
            mPdfProgressBar.setVisibility(View.GONE);
            setImage(urlImage, contentImageView, R.drawable.page_indisponible);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ReaderFragment:Position", position);
        outState.putString("ReaderFragment:UrlPdf", urlPdf);
        outState.putString("ReaderFragment:UrlPdf2", urlPdf2);
        outState.putString("ReaderFragment:UrlImage", urlImage);
        outState.putString("ReaderFragment:UrlImage2", urlImage2);
        outState.putInt("ReaderFragment:Orientation", mOrientation);
    }

    /**
     * The spinner and the unavailable drawable appear at once. With a non-empty URL, Picasso shows
     * the loading placeholder, then the image, or idRessource on error, and both callbacks hide
     * the spinner. With a null or empty URL the spinner stays visible.
     */
    private void setImage(String url, ImageView imageView, int idRessource) {
        mProgressBar.setVisibility(View.VISIBLE);
        setUnavailablePlaceholderImage(imageView, idRessource) ;
        if (url != null && !url.equals("")) {
            RequestCreator requestCreator = Picasso.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.page_loading)
                    .error(idRessource);

            requestCreator.into(imageView,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Does nothing when imageView is null. getContext must return non-null, so call this only
     * while the fragment is attached.
     */
    public void setUnavailablePlaceholderImage(ImageView imageView, int id) {
        if (imageView != null) {
            imageView.setImageDrawable(getContext().getResources().getDrawable(id));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // The core is released before super.onDestroy, and the field is cleared so that a second
        // release does nothing.
        if (core != null) {
            core.onDestroy();
            core = null;
        }
        super.onDestroy();
    }



    //PDF FUNCTION
    // Redraw the current reader view, if any.
    private void redrawTouch() {
        if (readerView != null){
            readerView.refreshView() ;
        }
    }

    /**
     * Landscape shows two pages side by side and any other orientation shows one. Any previous
     * core is released first. A failure while opening the document is printed and no view is
     * built.
     */
    public void loadPdf(String url, String url2){
        Log.e("loadPdf1", "loadPdf:" + new Date());
        // Removing the old reader view before its core is destroyed keeps a view from being drawn
        // from a released core.
        relativePdfView2.removeAllViews();
        if (core != null) {
            core.onDestroy();
            core = null;
        }
        try {
            core = new MuPDFCore(getContext(), url, url2);
            if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) core.setDisplayPages(2);
            else core.setDisplayPages(1) ;
        } catch (Exception e) {
            e.printStackTrace() ;
            return;
        }
        Log.e("loadPdf2", "loadPdf:" + new Date());

        // The FilePickerSupport passed to the adapter has an empty performPickFor, so pick
        // requests do nothing.
        readerView = new MuPDFReaderView(getContext());
        readerView.setAdapter(new MuPDFPageAdapter(getContext(), new FilePicker.FilePickerSupport() {public void performPickFor(FilePicker picker) {}}, core));
        Log.e("loadPdf3", "loadPdf:" + new Date());
        readerView.setHorizontalFadingEdgeEnabled(false);
        readerView.setHorizontalScrollBarEnabled(false);

        Log.e("loadPdf4", "loadPdf:" + new Date());
        // After this second clear, addView leaves the new reader view as the container's only
        // child.
        relativePdfView2.removeAllViews();
        Log.e("loadPdf5", "loadPdf:" + new Date());
        relativePdfView2.addView(readerView);
        Log.e("loadPdf6", "loadPdf:" + new Date());

    }
}
