/*
 * Scanner listener reporting either a camera that failed to open or a scanned QR code as a String.
 */
package com.pelrilin.zeens.listeners;

public interface ScanListener
{
    void onFailOpenCamera();

    void onScannedQRCode(String codeQR);
}
