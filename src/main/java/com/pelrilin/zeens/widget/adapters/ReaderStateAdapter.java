/*
 * Feeds a ViewPager with one reader fragment per page in portrait, or one per spread in landscape.
 * In landscape, page 0 stands alone and the later pages come in pairs. getItem maps a pager
 * position to one or two page indices, looks up each page's local PDF path and image URL, and
 * packs them into the fragment's arguments. Each ReaderStateFragment reads those arguments in
 * onCreate. In onViewCreated it either opens the PDFs with MuPDF under the external storage root
 * or loads the page image with Picasso, falling back to an unavailable-page drawable. When
 * destroyed, it releases its MuPDF core and detaches its drawables.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.pelrilin.zeens.data.bean.UrlImagePublication;
import com.pelrilin.zeens.data.bean.UrlPdfPublication;
import com.pelrilin.zeens.external.touchimageview.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * mOrientation has no setter, so the item count and the page grouping used by getItem stay fixed
 * for the life of this adapter.
 */
public class ReaderStateAdapter extends FragmentStatePagerAdapter {

    /**
     * Number of pages; imagesList, and pdfsList when there are PDFs, are indexed by page and are
     * expected to hold at least this many entries.
     */
    private int mCount                  = 0;
    private ArrayList<UrlImagePublication> imagesList        = null;
    private ArrayList<UrlPdfPublication> pdfsList          = null;
    private SparseArray<Fragment> fragments = new SparseArray<>();
    int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private Context             mContext;

    /**
     * Leaves both lists null and mCount at 0, so getCount returns 0 and the pager never asks for
     * an item.
     */
    public ReaderStateAdapter(FragmentManager fm) {
        super(fm);
    }

    public ReaderStateAdapter(Context context, FragmentManager fm, ArrayList<UrlImagePublication> images, ArrayList<UrlPdfPublication> pdfs, int count, int orientation) {
        super(fm);
        mContext    = context;

        imagesList  = images;
        pdfsList    = pdfs;

        mCount      = count;
        mOrientation= orientation;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment rdStateFragment;

        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){

            String currentUrlPDF = null;
            String secondUrlPDF = null;
            String currentUrlImage = null;
            String secondUrlImage = null;
            // if position is 0 return only the first page (pdf in the second slot)
            if(position == 0){
                secondUrlPDF =    pdf(0);
                currentUrlImage  = image(0);
            } else {
                // Item n covers pages 2n-1 and 2n. With mCount 5, item 2 gives pages 3 and 4. With
                // mCount 4, item 2 gives 4, which equals mCount, so only page 3 is sent.
                int tmpDoublePosition = position * 2;
                // if position is the last one and the number of pages is an even number
                // return only the current page
                if(tmpDoublePosition == mCount){
                    currentUrlPDF   = pdf(tmpDoublePosition - 1);
                    currentUrlImage = image(tmpDoublePosition - 1);
                }else{
                    // Otherwise return left and right pages
                    currentUrlPDF   = pdf(tmpDoublePosition - 1);
                    currentUrlImage = image(tmpDoublePosition - 1);
                    secondUrlPDF = pdf(tmpDoublePosition);
                    secondUrlImage  = image(tmpDoublePosition);
                }
            }
            // Slots left null stay null in the arguments; the fragment treats a null or empty PDF
            // path as absent.
            rdStateFragment = ReaderStateFragment.newInstance(position,
                    currentUrlPDF,
                    currentUrlImage,
                    secondUrlPDF,
                    secondUrlImage,
                    Configuration.ORIENTATION_LANDSCAPE);

        }else{
            // Portrait maps the pager position straight to the page index.
            rdStateFragment = ReaderStateFragment.newInstance(position, pdf(position), image(position), Configuration.ORIENTATION_PORTRAIT);
        }

        return rdStateFragment;
    }

    /** Local PDF path of a page; null when the reader has no PDFs, so the page image shows. */
    private String pdf(int page) {
        // The path is returned as stored, relative; the fragment later prefixes it with the
        // external storage root.
        return pdfsList == null ? null : pdfsList.get(page).getUriLocal();
    }

    /** Image URL of a page; null when the reader has no image for it, so the placeholder shows. */
    private String image(int page) {
        return imagesList == null || page >= imagesList.size() ? null : imagesList.get(page).getUrl();
    }

    /**
     * Landscape count is one item for page 0 plus one for each following pair. For example, 5
     * pages give 3 items; 4 pages give 3 items, with the last one single.
     */
    @Override
    public int getCount() {
        // With zero pages the landscape formula would give 1, so 0 is returned instead of a single
        // empty spread.
        if(mOrientation == Configuration.ORIENTATION_PORTRAIT || mCount == 0)
            return mCount;
        else
            return mCount /2 +1;
    }

    /**
     * Shows one page or one landscape spread. All its inputs come from the arguments Bundle set by
     * newInstance, which the framework restores when it recreates the fragment.
     */
    public static class ReaderStateFragment extends ListFragment {

        private static final String KEY_ONBOARDING_ID       = "ReaderFragment:OnBoardingId";
        private static final String TAG                     = "ReaderStateFragment";

        private TouchImageView     contentImageView;
        private SpinKitView        mProgressBar;
        private SpinKitView        mPdfProgressBar;
        private RelativeLayout     relativeImageView, relativePdfView, relativePdfView2;
        private String urlPdf, urlSecondePdf, urlImage, urlSecondeImage;
        private int position;
        private boolean             isLoaded            = false;
        MuPDFCore                   core                = null;
        MuPDFReaderView readerView = null;
        int mOrientation = Configuration.ORIENTATION_PORTRAIT;
        boolean alreadyCreated = false;
        /**
         * Paths from the arguments are appended to this string directly, so they are relative to
         * external storage.
         */
        private final String root = Environment.getExternalStorageDirectory().toString() + "/";

        int mNum;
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
                "Asiago",
        };

        private final int msRedraw = 100;

        /**
         * Portrait variant: the second-page keys are left unset, so onCreate reads them as null.
         */
        static ReaderStateFragment newInstance(int num, String urlPdf, String urlImage, int orientation) {
            ReaderStateFragment f = new ReaderStateFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            args.putString("urlPdf", urlPdf);
            args.putString("urlImage", urlImage);
            args.putInt("mOrientation", orientation);
            f.setArguments(args);

            return f;
        }

        /**
         * The keys must match those read in onCreate; a null path is stored and read back as null.
         */
        static ReaderStateFragment newInstance(int num, String currentUrlPdf, String currentUrlImage, String secondeUrlPdf, String secondeUrlImage, int orientation) {
            ReaderStateFragment f = new ReaderStateFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            args.putString("urlPdf", currentUrlPdf);
            args.putString("urlImage", currentUrlImage);
            args.putString("urlSecondePdf", secondeUrlPdf);
            args.putString("urlSecondeImage", secondeUrlImage);
            args.putInt("mOrientation", orientation);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // alreadyCreated becomes true once a view has been built, so a later onCreate on the
            // same instance keeps its fields instead of re-reading the Bundle.
            if(!alreadyCreated) {
                // Without arguments the fragment falls back to number 1, orientation 1
                // (ORIENTATION_PORTRAIT) and no paths, which sends onViewCreated to the image
                // branch with the placeholder.
                mNum                = getArguments() != null ? getArguments().getInt("num") : 1;
                mOrientation                = getArguments() != null ? getArguments().getInt("mOrientation") : 1;
                urlPdf              = getArguments() != null ? getArguments().getString("urlPdf") : null;
                urlImage            = getArguments() != null ? getArguments().getString("urlImage") : null;
                urlSecondePdf      = getArguments() != null ? getArguments().getString("urlSecondePdf") : null;
                urlSecondeImage    = getArguments() != null ? getArguments().getString("urlSecondeImage") : null;
            }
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
        }

        /**
         * Builds absolute paths from the non-empty relative ones and calls loadPdf only if at
         * least one exists. The second PDF is taken only while isLoaded is false.
         */
        public void diplayPdf(){

            final String pdfPath;
            final String secondePdf;

            if(urlPdf != null && urlPdf.length() > 0) {
                pdfPath =    root + urlPdf;
            } else {
                pdfPath = null;
            }

            if(urlSecondePdf != null && urlSecondePdf.length() > 0 && !isLoaded) {
                secondePdf =    root + urlSecondePdf;
            } else {
                secondePdf = null;
            }

            if(pdfPath!= null || secondePdf != null)
                loadPdf(pdfPath, secondePdf);

        }

        View view;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The inflated view is kept in a field so that onDestroy can unbind its drawables.
            view = inflater.inflate(R.layout.fragment_reader, container, false);

            contentImageView    = (TouchImageView) view.findViewById(R.id.fragment_reader_image_content);
            relativeImageView   = (RelativeLayout) view.findViewById(R.id.fragment_reader_image_relative);
            relativePdfView     = (RelativeLayout) view.findViewById(R.id.fragment_reader_pdf_view_relative);
            relativePdfView2     = (RelativeLayout) view.findViewById(R.id.fragment_reader_pdf_view_relative_2);
            mProgressBar        = (SpinKitView) view.findViewById(R.id.cover_progressBar_kit);
            mPdfProgressBar     = (SpinKitView) view.findViewById(R.id.pdf_progressBar_kit);
            // The PDF container starts hidden; onViewCreated decides which container to show.
            relativePdfView.setVisibility(View.GONE);
            contentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Forwards a tap on the zoomable image to the view three parents up, so that
                    // ancestor's own click handling runs.
                    if(contentImageView.getParent() != null && contentImageView.getParent().getParent().getParent() != null)
                        ((View)contentImageView.getParent().getParent().getParent()).performClick();
                }
            });

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            alreadyCreated =  false;
            // Either PDF being present selects PDF mode and hides the image views. The PDF spinner
            // is hidden at once because loadPdf runs inside this call.
            if((urlPdf != null && urlPdf.length() > 0) || (urlSecondePdf != null && urlSecondePdf.length() > 0)) {
                relativeImageView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                contentImageView.setVisibility(View.GONE);
                relativePdfView.setVisibility(View.VISIBLE);
                mPdfProgressBar.setVisibility(View.GONE);
                diplayPdf();
                alreadyCreated =  true;
            } else {
                relativeImageView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                contentImageView.setVisibility(View.VISIBLE);
                relativePdfView.setVisibility(View.GONE);
                mPdfProgressBar.setVisibility(View.GONE);
                // page_indisponible is what remains when the URL is missing or the download fails.
                setImage(urlImage, contentImageView, R.drawable.page_indisponible);
                alreadyCreated =  true;
            }

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases the native MuPDF document and then drops the reference, so the release
            // happens only once.
            if (core != null) {
                core.onDestroy();
                core = null;
            }
            unbindDrawables(view);
        }

        /**
         * Recursively clears background callbacks, then empties each ViewGroup. AdapterView
         * children are not walked because removeAllViews throws UnsupportedOperationException on
         * it, though its own background is still cleared.
         */
        private void unbindDrawables(View view) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if(view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setListAdapter(new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, cheeses));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Log.i("FragmentList", "Item clicked: " + id);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        private void setImage(String imageUrl, ImageView imageView, int placeHolderRessourceId){

            // The spinner is shown before any load and is hidden by either Picasso callback.
            mProgressBar.setVisibility(View.VISIBLE);

            // Setting the placeholder first clears any image left in the view from an earlier
            // load.
            setUnavailablePlaceholderImage(imageView, placeHolderRessourceId);

            if(imageUrl != null && !imageUrl.equals("")) {
                // While loading, Picasso shows page_loading; on failure it shows the given
                // placeholder resource.
                Picasso.with(getContext()).load(imageUrl).placeholder(R.drawable.page_loading).error(placeHolderRessourceId).into(imageView, new Callback() {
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

        public void setUnavailablePlaceholderImage(ImageView imageView, int placeHolderRessourceId){

            if(imageView != null) {
                Drawable unavailableDraw;

                unavailableDraw = getContext().getResources().getDrawable(placeHolderRessourceId);

                imageView.setImageDrawable(unavailableDraw);
            }

        }

        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                redrawTouch();
            }
        };
        private void redrawTouch() {
            if (readerView != null)
                readerView.refreshView();
        }

        /**
         * If MuPDFCore construction fails, the exception is logged and no reader is shown.
         */
        public void loadPdf(String pdfPath, String secondePdf){
            try {
                // The two-path constructor lets one core cover both pages of a landscape spread;
                // either path may be null.
                core = new MuPDFCore(getContext(), pdfPath, secondePdf);
                if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
                    // Two display pages in landscape and one in portrait, matching the number of
                    // pages getItem packed into the arguments.
                    core.setDisplayPages(2);
                } else {
                    core.setDisplayPages(1);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                core = null;
                return;
            }

            // Only reached once the core is built, so the page adapter never receives a null core.
            readerView = new MuPDFReaderView(getContext());

            readerView.setAdapter(new MuPDFPageAdapter(getContext(), new FilePicker.FilePickerSupport() {
                @Override
                public void performPickFor(FilePicker filePicker) {
                }
            }, core));

            readerView.setHorizontalFadingEdgeEnabled(false);
            readerView.setHorizontalScrollBarEnabled(false);
            // Clearing the container first keeps a repeated load from stacking reader views.
            relativePdfView2.removeAllViews();
            relativePdfView2.addView(readerView);
        }
    }
}
