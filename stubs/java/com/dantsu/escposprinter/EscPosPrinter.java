/*
 * Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), written from the app's calls
 * in pt.xd.xdmapi.printer and MobilePrinterController; not the original library.
 */
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

/**
 * A receipt printer reached over Bluetooth. The connection is opened by the constructor, so a
 * missing or switched-off printer fails there; each print job is sent whole and the connection is
 * closed afterwards, also when the job fails (it is reopened if the same object prints again).
 */
public class EscPosPrinter {
    private final BluetoothConnection printerConnection;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int printerNbrCharactersPerLine;

    /**
     * @param printerDpi                  print resolution, in dots per inch
     * @param printerWidthMM              printable width, in millimetres
     * @param printerNbrCharactersPerLine characters of the normal font on one line
     */
    public EscPosPrinter(BluetoothConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) throws EscPosConnectionException {
        // This stub takes only a Bluetooth connection, while the library's constructor accepts any
        // of its device connections, such as TCP or USB.
        this.printerConnection = printerConnection.connect();
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    /**
     * Printable width in dots, used to scale images.
     */
    public int getPrinterWidthPx() {
        return Math.round(this.printerWidthMM * this.printerDpi / 25.4f);
    }

    /**
     * Prints text written in the formatted-text markup: a line may start with [L], [C] or [R]
     * (several of them split the line into columns); &lt;b&gt;, &lt;u&gt; and
     * &lt;font size='big|tall|wide|normal'&gt; style text; &lt;img&gt;, &lt;qrcode size='n'&gt; and
     * &lt;barcode type='ean13|ean8|upca|upce|128' width='n' height='n'&gt; print graphics.
     * The whole text is converted before anything is sent, so a parse error prints nothing.
     */
    public void printFormattedText(String text) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        try {
            byte[] bytes = new FormattedTextEncoder(this.printerDpi, this.getPrinterWidthPx(), this.printerNbrCharactersPerLine).encode(text);
            this.printerConnection.connect();
            this.printerConnection.write(bytes);
        } finally {
            this.printerConnection.disconnect();
        }
    }
}
