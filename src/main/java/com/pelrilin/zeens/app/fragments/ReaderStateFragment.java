/*
 * Displays one reader page inside a ListFragment: a PDF through MuPDF when a PDF path is given,
 * otherwise an image through Picasso. newInstance places the page data in the fragment arguments
 * and onCreate reads them back. The framework keeps arguments, so the data outlive recreation
 * without any saved-state code. onActivityCreated also fills the list with a fixed array of
 * strings, and a click on a list item is only logged. loadPdf builds the new core and reader view
 * first and releases the previous core only after the old view has been removed.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.external.touchimageview.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Date;

public final class ReaderStateFragment extends ListFragment {

    private static final String TAG = "ReaderStateFragment";
    private static final String KEY_ONBOARDING_ID = "ReaderFragment:OnBoardingId";

    /**
     * Paths relative to root, read from the arguments in onCreate; null or empty means there is no
     * content for that slot.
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
     * Owned by this fragment. loadPdf swaps it and releases the earlier one, and onDestroy
     * releases the last one.
     */
    MuPDFCore core = null;
    MuPDFReaderView readerView = null;
    int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Prefix for the relative PDF paths, so "a/b.pdf" becomes root + "a/b.pdf" under the external
     * storage directory.
     */
    private final String root = Environment.getExternalStorageDirectory().toString() + "/" ;
    private final int msRedraw = 100;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            redrawTouch() ;
        }
    };

    /**
     * Row labels for the list adapter set in onActivityCreated, one string per row in array order.
     */
    private static String[] cheeses = {
            "American",
            "Cheddar",
            "Jack",
            "Gamonedo",
            "Lancashire",
            "Limburger",
            "Pepperjack",
            "Skyr",
            "Feta",
            "Asiago"
    };
    /**
     * Holds the "num" argument given to newInstance, or 1 when the fragment has no arguments.
     */
    int mNum;

    /**
     * Create a new instance of ReaderStateFragment, providing "num"
     * and the page data as arguments.
     */
    static ReaderStateFragment newInstance(int num, String urlPdf, String urlImage, int mOrientation) {
        ReaderStateFragment f = new ReaderStateFragment();

        // Supply the inputs as arguments.
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putString("urlPdf", urlPdf);
        args.putString("urlImage", urlImage);
        args.putInt("mOrientation", mOrientation);

        f.setArguments(args);

        return f;
    }

    /**
     * Create a new instance of ReaderStateFragment, providing "num"
     * and the data of both pages as arguments.
     */
    static ReaderStateFragment newInstance(int num, String urlPdf, String urlImage, String urlSecondePdf, String urlSecondeImage, int mOrientation) {
        ReaderStateFragment f = new ReaderStateFragment();

        // Supply the inputs as arguments.
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putString("urlPdf", urlPdf);
        args.putString("urlImage", urlImage);
        // These key names must match the ones read in onCreate, or the second page comes back
        // null.
        args.putString("urlSecondePdf", urlSecondePdf);
        args.putString("urlSecondeImage", urlSecondeImage);
        args.putInt("mOrientation", mOrientation);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, num falls back to 1, orientation to portrait and every path to null.
        // With arguments, a missing int key reads as 0 and a missing string reads as null. For
        // example, the one-page newInstance never stores the second paths, so urlPdf2 and
        // urlImage2 stay null.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        mOrientation = getArguments() != null ? getArguments().getInt("mOrientation") : Configuration.ORIENTATION_PORTRAIT;
        urlPdf = getArguments() != null ? getArguments().getString("urlPdf") : null;
        urlImage = getArguments() != null ? getArguments().getString("urlImage") : null;
        urlPdf2 = getArguments() != null ? getArguments().getString("urlSecondePdf") : null;
        urlImage2 = getArguments() != null ? getArguments().getString("urlSecondeImage") : null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
        // Example: urlPdf "x.pdf" gives root + "x.pdf". If both paths are empty, nothing loads and
        // the image view stays. This runs on every resume, so each return rebuilds the core and
        // the view.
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
        // Taps on the image go to the view three parents up, so a click handler higher in the
        // hierarchy receives them.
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
        // Any non-empty PDF path shows the PDF container and hides the image and both spinners;
        // the PDF itself is loaded in onResume. Otherwise the image load starts here.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity is non-null once the activity has been created, and the adapter needs it as
        // its context.
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                (android.R.layout.simple_list_item_1), cheeses));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // For an ArrayAdapter the item id equals the row position, so the log shows the index of
        // the clicked row.
        Log.i("FragmentList", "Item clicked: " + id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved, because all page data already live in the fragment arguments.
        super.onSaveInstanceState(outState);
    }

    /**
     * The spinner and the unavailable drawable appear first. With a non-empty URL, Picasso shows
     * the loading placeholder, then the image or idRessource, and both callbacks hide the spinner.
     * A null or empty URL leaves the spinner visible.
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
     * Skips a null imageView. getContext must be non-null, so call this only while the fragment is
     * attached.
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
        // call does nothing.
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
     * One page is shown per screen in portrait and two in landscape. Errors from MuPDFCore are
     * printed, not rethrown, and the current reader view is then kept as it is.
     */
    public void loadPdf(String url, String url2){
        Log.e("loadPdf1", "loadPdf:" + new Date());
        // Held so the old core is released only after the new core and view exist. If the
        // MuPDFCore constructor throws, the field still holds the old core and the displayed view
        // stays as it was.
        MuPDFCore oldCore = core;
        try {
            core = new MuPDFCore(getContext(), url, url2);
            if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) core.setDisplayPages(2);
            else core.setDisplayPages(1) ;
        } catch (Exception e) {
            e.printStackTrace() ;
            return;
        }
        Log.e("loadPdf2", "loadPdf:" + new Date());

        readerView = new MuPDFReaderView(getContext());
        // The FilePickerSupport has an empty performPickFor, so pick requests from the adapter do
        // nothing.
        readerView.setAdapter(new MuPDFPageAdapter(getContext(), new FilePicker.FilePickerSupport() {public void performPickFor(FilePicker picker) {}}, core));
        Log.e("loadPdf3", "loadPdf:" + new Date());
        readerView.setHorizontalFadingEdgeEnabled(false);
        readerView.setHorizontalScrollBarEnabled(false);

        Log.e("loadPdf4", "loadPdf:" + new Date());
        relativePdfView2.removeAllViews();
        // The old core is destroyed only after its view has left the container, so nothing still
        // displayed uses it. On the first load oldCore is null and this step is skipped.
        if (oldCore != null && oldCore != core) oldCore.onDestroy();
        Log.e("loadPdf5", "loadPdf:" + new Date());
        // After the clear above, the new reader view is the container's only child.
        relativePdfView2.addView(readerView);
        Log.e("loadPdf6", "loadPdf:" + new Date());

    }
}
