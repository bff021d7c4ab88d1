/*
 * Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), written from the app's calls
 * in pt.xd.xdmapi.printer and MobilePrinterController; not the original library.
 */
package com.dantsu.escposprinter.exceptions;

/**
 * Thrown when the formatted text holds a malformed tag or a bad tag argument.
 */
public class EscPosParserException extends Exception {
    public EscPosParserException(String message) {
        super(message);
    }
}
