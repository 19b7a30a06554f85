/*
 * Opens issues in ReaderActivity on a Robolectric device, then checks pages, the page counter, the
 * footer thumbnails, PDF downloads to external storage, the landscape page pairing and the
 * page-image fallback. open makes the same two web calls as the publication detail: it stores the
 * issue found by guid, fetches and stores its reader data in that success callback, and only then
 * starts the reader with the stored reader's id. start puts that id under the string-resource
 * extra key and gives the activity 300 ms to lay out. page finds a pager item's view by the "num"
 * argument among the support fragments.
 */
package com.pelrilin.zeens.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.app.activities.ReaderActivity;
import com.pelrilin.zeens.data.bean.PublicationReader;
import com.pelrilin.zeens.data.bean.UrlPdfPublication;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationForTitleIdWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.widget.ui.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class)
public class ReaderTest {

    /**
     * A seeded issue of title 70110 with four PDF pages, going by the assertions below.
     */
    private static final String GUID = "iss-70110-1215";

    @Test
    public void showsPagesAndKeepsPdfsInStorage() throws Exception {
        Device device = new Device();
        device.launchToHome();
        ReaderActivity reader = open(device, GUID);
        // device.texts() is the failure message, so a failure shows the screen text. It must start
        // with the title and end with the counter "1/4".
        assertTrue(device.texts(), device.texts().startsWith("LE MATIN DE PARIS DU"));
        assertTrue(device.texts(), device.texts().endsWith("\n1/4"));
        // one thumbnail a page in the footer, under the big thumbnail, the indicator and the progress bar
        assertEquals(4, ((ViewGroup) reader.findViewById(R.id.reader_footer)).getChildCount());
        ProgressBar progress = (ProgressBar) reader.findViewById(R.id.progressDownload);
        // The progress bar counts downloaded PDFs, so 4 means that all pages are on disk.
        device.until("pdfs downloaded", 20000, () -> progress.getProgress() == 4);
        // Files go under external storage in 0070110/<guid>, the title id written with seven
        // digits.
        File dir = new File(Environment.getExternalStorageDirectory(), "0070110/" + GUID);
        for (int n = 1; n <= 4; n++) {
            // Each page n is requested once at /files/pdf/0070110/<guid>/n.pdf and written as a
            // non-empty n.pdf.
            assertTrue(StubbedApplication.server.requests().contains("GET /files/pdf/0070110/" + GUID + "/" + n + ".pdf"));
            assertTrue(new File(dir, n + ".pdf").length() > 0);
        }
        // each stored PDF row keeps where its file is
        for (UrlPdfPublication pdf : PublicationsService.publicationReaderForPublication(PublicationsService.publicationByGuid(GUID)).getIssuePdfUrls()) {
            // getUriLocal is a path relative to external storage.
            assertTrue(new File(Environment.getExternalStorageDirectory(), pdf.getUriLocal()).isFile());
        }
        // a swipe hides the header and the counter, a tap shows them again
        CustomViewPager pager = (CustomViewPager) reader.findViewById(R.id.reader_pager);
        // Moves to the second page and waits 500 ms for the pager; the click then brings back the
        // counter, now at 2/4.
        pager.setCurrentItem(1);
        device.run(500);
        pager.performClick();
        assertTrue(device.texts(), device.texts().endsWith("\n2/4"));

        // Back, then "lire" again: the pages come from the stored PDFs, which are not fetched again.
        reader.findViewById(R.id.reader_header_back).performClick();
        // Waits until the reader is no longer the top activity before reopening.
        device.until("reader closed", 5000, () -> !(device.top() instanceof ReaderActivity));
        // Only the requests made from here on, by the second opening, are checked below.
        int requests = StubbedApplication.server.requests().size();
        // Reopens with the reader id read back from the first activity's intent, under the same
        // extra key.
        reader = start(device, reader.getIntent().getLongExtra(reader.getString(R.string.activity_publication_detail_publication_reader), 0));
        // Progress is already 4 on reopening, because the files are on disk.
        assertEquals(4, ((ProgressBar) reader.findViewById(R.id.progressDownload)).getProgress());
        View page = page(reader, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_reader_pdf_view_relative).getVisibility());
        // The first child of the second PDF container is the MuPDF view; its first child must hold
        // one page view.
        MuPDFReaderView pdf = (MuPDFReaderView) ((ViewGroup) page.findViewById(R.id.fragment_reader_pdf_view_relative_2)).getChildAt(0);
        assertEquals(1, ((ViewGroup) pdf.getChildAt(0)).getChildCount());
        // No request after reopening names a .pdf.
        for (String request : StubbedApplication.server.requests().subList(requests, StubbedApplication.server.requests().size())) {
            assertFalse(request, request.contains(".pdf"));
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsLastPageOfEvenCount() throws Exception {
        Device device = new Device();
        device.launchToHome();
        ReaderActivity reader = open(device, GUID);
        CustomViewPager pager = (CustomViewPager) reader.findViewById(R.id.reader_pager);
        // page 1 alone, pages 2 and 3 side by side, page 4 alone
        assertEquals(3, pager.getAdapter().getCount());
        // Item 2 is the last of the three pager items, the one with page 4 alone.
        pager.setCurrentItem(2);
        device.run(500);
        pager.performClick();
        assertTrue(device.texts(), device.texts().endsWith("\n4/4"));
    }

    @Test
    public void issueWithoutPdfsShowsPageImages() throws Exception {
        Device device = new Device();
        device.launchToHome();
        // An issue with six page images and no PDFs.
        String guid = "iss-70280-1456";
        ReaderActivity reader = open(device, guid);
        device.run(1000);
        assertTrue(device.texts(), device.texts().endsWith("\n1/6"));
        // the six thumbnails in one row across the bottom of the screen, under the big thumbnail
        ViewGroup footer = (ViewGroup) reader.findViewById(R.id.reader_footer);
        assertEquals(6, footer.getChildCount());
        // Thumbnails 1 to 5 share the first one's top and each starts right of the one before, so
        // they form one row from left to right; the last ends inside the footer width.
        for (int n = 1; n < 6; n++) {
            assertEquals(footer.getChildAt(0).getTop(), footer.getChildAt(n).getTop());
            assertTrue(footer.getChildAt(n).getLeft() > footer.getChildAt(n - 1).getRight());
        }
        assertTrue(footer.getChildAt(5).getRight() <= footer.getWidth());
        View root = reader.findViewById(R.id.readerLayout);
        int[] f = new int[2], r = new int[2];
        // In window coordinates the footer's bottom edge equals the root's bottom edge, so the
        // footer sits at the bottom of the screen.
        footer.getLocationInWindow(f);
        root.getLocationInWindow(r);
        assertEquals(r[1] + root.getHeight(), f[1] + footer.getHeight());
        assertTrue(reader.findViewById(R.id.reader_footer_current_page_image).isShown() && reader.findViewById(R.id.progressDownload).isShown());
        View page = page(reader, 0);
        // Without PDFs the page shows its image content and hides the PDF container.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_reader_image_content).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.fragment_reader_pdf_view_relative).getVisibility());
        // Progress stays at 0 and no PDF URL is ever requested.
        assertEquals(0, ((ProgressBar) reader.findViewById(R.id.progressDownload)).getProgress());
        for (String request : StubbedApplication.server.requests()) assertFalse(request, request.startsWith("GET /files/pdf/"));
    }

    /** Loads the issue and its reader data as the detail does, then opens the reader as its "lire" does. */
    private ReaderActivity open(Device device, final String guid) {
        // A one-slot array, so the callbacks in the anonymous classes can hand back the reader.
        final PublicationReader[] reader = new PublicationReader[1];
        PublicationsWebServices.getPublicationByGuid(guid, new GetPublicationsWebServiceBlock() {
            @Override
            public void onSuccess(JSONArray items) {
                // The issue must be stored locally first, because the reader data is attached to
                // that stored publication.
                new PublicationsService().createOrUpdatePublicationsFromServerItemsAndStartNotification(items, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone);
                final Publication publication = PublicationsService.publicationByGuid(guid);
                // The reader data is asked for only after the issue is stored, inside the first
                // success callback.
                PublicationsWebServices.getPublicationForReader(guid, new GetPublicationForTitleIdWebServiceBlock() {
                    @Override
                    public void onSuccess(JSONObject item) {
                        new PublicationsService().createOrUpdatePublicationsReader(item, publication);
                        reader[0] = PublicationsService.publicationReaderForPublication(publication);
                    }

                    @Override
                    public void onFail(Exception ex) {
                        // Failures end the test with the cause attached, wherever this callback
                        // runs.
                        throw new AssertionError(ex);
                    }
                });
            }

            @Override
            public void onFail(Exception ex) {
                throw new AssertionError(ex);
            }
        });
        // Waits up to 10 s for both nested calls to finish before using the reader id.
        device.until("reader data", 10000, () -> reader[0] != null);
        return start(device, reader[0].getId());
    }

    private ReaderActivity start(Device device, long readerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
        // The extra key is a string resource, the same one the activity reads back.
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.activity_publication_detail_publication_reader), readerId);
        ReaderActivity activity = (ReaderActivity) device.start(intent, -1);
        device.run(300);
        return activity;
    }

    /** The view of the pager's item n. */
    private static View page(ReaderActivity reader, int n) {
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            // Skips null entries and fragments without arguments; the default of -1 means a
            // fragment without "num" never matches a page.
            if (f != null && f.getArguments() != null && f.getArguments().getInt("num", -1) == n) return f.getView();
        }
        throw new AssertionError("no page " + n);
    }
}
