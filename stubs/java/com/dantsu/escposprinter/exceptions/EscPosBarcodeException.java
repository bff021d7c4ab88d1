/*
 * Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), written from the app's calls
 * in pt.xd.xdmapi.printer and MobilePrinterController; not the original library.
 */
package com.dantsu.escposprinter.exceptions;

/**
 * Thrown when barcode or QR code content does not fit its symbology or the paper.
 */
public class EscPosBarcodeException extends Exception {
    public EscPosBarcodeException(String message) {
        super(message);
    }
}
