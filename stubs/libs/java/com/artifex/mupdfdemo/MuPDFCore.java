/*
 * Stand-in for com.artifex.mupdfdemo.MuPDFCore of the MuPDF Android viewer (a native PDF
 * renderer no registry serves). It opens the given PDF files and counts their pages; it renders
 * nothing.
 */
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final int pageCount;
    private int displayPages = 1;

    /** Opens one or two documents (either path may be null); the second one follows the first. */
    public MuPDFCore(Context context, String path, String secondPath) throws Exception {
        int pages = 0;
        boolean opened = false;
        for (String p : new String[]{path, secondPath}) {
            if (p == null) continue;
            pages += countPages(p);
            opened = true;
        }
        if (!opened) throw new Exception("Cannot open document: no file given");
        pageCount = pages;
    }

    private static int countPages(String path) throws Exception {
        String text;
        try {
            text = read(new File(path));
        } catch (IOException e) {
            throw new Exception("Cannot open document: " + path, e);
        }
        if (!text.startsWith("%PDF-")) throw new Exception("Cannot open document: " + path + " is not a PDF");
        int pages = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) pages++;
        if (pages == 0) {
            // Page objects packed into compressed object streams: fall back on the page tree's count.
            Matcher c = COUNT.matcher(text);
            while (c.find()) pages = Math.max(pages, Integer.parseInt(c.group(1)));
        }
        // A PDF has at least one page.
        return Math.max(pages, 1);
    }

    private static String read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
        } finally {
            in.close();
        }
        return new String(data, "ISO-8859-1");
    }

    /** Pages shown side by side in one view: 1 (portrait) or 2 (landscape). */
    public void setDisplayPages(int pages) {
        displayPages = pages;
    }

    /** Number of views the reader shows: the pages grouped by the display count. */
    public int countPages() {
        return (pageCount + displayPages - 1) / displayPages;
    }

    /** Releases the document; the stand-in holds nothing open. */
    public void onDestroy() {
    }
}
