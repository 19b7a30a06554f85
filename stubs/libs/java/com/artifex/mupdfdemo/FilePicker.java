/*
 * Stand-in for com.artifex.mupdfdemo.FilePicker of the MuPDF Android viewer (not served by any
 * registry): only the callback through which the reader asks its host to pick a file.
 */
package com.artifex.mupdfdemo;

public class FilePicker {
    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}
