/*
 * Downloads a file from the given URL by passing urlFileRename to a file download task. It reports
 * success to the caller as the string "true", discarding the result string from the download, and
 * passes download failures through unchanged.
 */
package com.pelrilin.zeens.server.webservices;

import com.pelrilin.zeens.listeners.OnFileDownloaderListener;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPDFWebServiceBlock;
import com.pelrilin.zeens.server.tasks.FileDownloaderTask;

public class PdfDownloadedWebServices
{

    public static void downloadPdfFromWebService(String url,String urlFileRename,final GetPDFWebServiceBlock listener){

        OnFileDownloaderListener downloaderListener = new OnFileDownloaderListener()
        {
            @Override
            public void onSuccess(String result)
            {
                // The downloaded result is ignored, so callers can only tell that the download
                // finished, not what it produced.
                listener.onSuccess("true");
            }

            @Override
            public void onFail(Exception e)
            {
                listener.onFail(e);
            }
        };

        FileDownloaderTask fileDownloaderTask = new FileDownloaderTask(downloaderListener,urlFileRename,true);

        fileDownloaderTask.execute(url);
    }

}
