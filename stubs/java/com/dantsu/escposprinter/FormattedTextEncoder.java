/*
 * Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), written from the app's calls
 * in pt.xd.xdmapi.printer and MobilePrinterController; not the original library.
 */
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts the formatted-text markup into ESC/POS bytes, line by line.
 *
 * <ul>
 * <li>[L] [C] [R] set the alignment (ESC a). A line with several of them is laid out in columns of
 * equal share of the characters per line, padded with spaces.</li>
 * <li>&lt;b&gt; (ESC E), &lt;u&gt; (ESC -), &lt;font size='big|tall|wide|normal'&gt; (GS !).</li>
 * <li>&lt;img&gt;HEX&lt;/img&gt;: the format written by
 * {@link com.dantsu.escposprinter.textparser.PrinterTextParserImg#bitmapToHexadecimalString}, i.e. the
 * GS v 0 parameters xL xH yL yH (bytes per row, rows) followed by the 1-bit raster rows.</li>
 * <li>&lt;qrcode size='n'&gt;: QR model 2 (GS ( k), n = module size in dots, 1 to 16.</li>
 * <li>&lt;barcode type='ean13|ean8|upca|upce|128' width='n' height='n'&gt;: GS k, width = module width
 * in dots (1 to 6), height in dots (1 to 255).</li>
 * </ul>
 * A line holding only a graphic gets no extra line feed, so image slices print without gaps.
 */
final class FormattedTextEncoder {
    /** Windows-1252 covers Portuguese and the euro sign; selected with ESC t 16. */
    private static final String CHARSET = "windows-1252";
    private static final int CODE_TABLE_WPC1252 = 16;

    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final int LF = 0x0A;

    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;

    private static final int DEFAULT_QRCODE_MODULE_SIZE = 6;
    private static final int QRCODE_MAX_BYTES = 2331;
    private static final int DEFAULT_BARCODE_MODULE_WIDTH = 2;
    private static final float DEFAULT_BARCODE_HEIGHT_MM = 10f;
    private static final float FINAL_FEED_MM = 20f;

    private static final Pattern TAG_NAME = Pattern.compile("</?(?:b|u|font|img|qrcode|barcode)(?![A-Za-z0-9_-])");
    private static final Pattern TAG = Pattern.compile("<(/?)(b|u|font|img|qrcode|barcode)((?:\\s*[A-Za-z-]+\\s*=\\s*'[^']*')*)\\s*>");
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Za-z-]+)\\s*=\\s*'([^']*)'");

    private static final int TEXT = 0;
    private static final int STYLE = 1;
    private static final int GRAPHIC = 2;
    private static final int ALIGN = 3;

    private static final class Token {
        final int kind;
        final byte[] bytes;
        /** TEXT: characters; STYLE: new double-width state (1/0), or -1 when unchanged; ALIGN: alignment. */
        final int value;

        Token(int kind, byte[] bytes, int value) {
            this.kind = kind;
            this.bytes = bytes;
            this.value = value;
        }
    }

    private static final class Column {
        int align;
        final List<Token> tokens = new ArrayList<>();

        Column(int align) {
            this.align = align;
        }

        boolean hasContent() {
            for (Token token : this.tokens) {
                if (token.kind == TEXT || token.kind == GRAPHIC) {
                    return true;
                }
            }
            return false;
        }
    }

    private final int printerDpi;
    private final int printerWidthPx;
    private final int charactersPerLine;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /** Whether double-width text is on at the current output position. */
    private boolean wide = false;

    FormattedTextEncoder(int printerDpi, int printerWidthPx, int charactersPerLine) {
        this.printerDpi = printerDpi;
        this.printerWidthPx = printerWidthPx;
        this.charactersPerLine = charactersPerLine;
    }

    byte[] encode(String text) throws EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        this.write(ESC, '@');
        this.write(ESC, 't', CODE_TABLE_WPC1252);
        String[] lines = text.replace("\r", "").split("\n", -1);
        int count = lines.length;
        // A trailing line feed ends the last line; it does not add an empty one.
        if (count > 0 && lines[count - 1].isEmpty()) {
            count--;
        }
        for (int i = 0; i < count; i++) {
            this.encodeLine(lines[i]);
        }
        this.write(ESC, 'J', Math.min(255, this.millimetresToDots(FINAL_FEED_MM)));
        return this.out.toByteArray();
    }

    private void encodeLine(String line) throws EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        List<Column> columns = new ArrayList<>();
        Column column = new Column(ALIGN_LEFT);
        for (Token token : this.tokenize(line)) {
            if (token.kind != ALIGN) {
                column.tokens.add(token);
            } else if (column.hasContent()) {
                columns.add(column);
                column = new Column(token.value);
            } else {
                column.align = token.value;
            }
        }
        if (column.hasContent() || columns.isEmpty()) {
            columns.add(column);
        } else {
            columns.get(columns.size() - 1).tokens.addAll(column.tokens);
        }

        if (columns.size() == 1) {
            this.encodeSingleColumn(columns.get(0));
        } else {
            this.encodeColumns(columns);
        }
    }

    private void encodeSingleColumn(Column column) {
        this.write(ESC, 'a', column.align);
        boolean textSinceGraphic = false;
        boolean endsWithGraphic = false;
        for (Token token : column.tokens) {
            if (token.kind == GRAPHIC) {
                if (textSinceGraphic) {
                    this.write(LF);
                }
                textSinceGraphic = false;
                endsWithGraphic = true;
            } else if (token.kind == TEXT) {
                textSinceGraphic = true;
                endsWithGraphic = false;
            }
            this.emit(token);
        }
        if (!endsWithGraphic) {
            this.write(LF);
        }
    }

    private void encodeColumns(List<Column> columns) throws EscPosParserException {
        this.write(ESC, 'a', ALIGN_LEFT);
        int count = columns.size();
        int position = 0;
        for (int i = 0; i < count; i++) {
            Column column = columns.get(i);
            int width = 0;
            boolean measuredWide = this.wide;
            for (Token token : column.tokens) {
                if (token.kind == GRAPHIC) {
                    throw new EscPosParserException("Images, QR codes and barcodes cannot share a line with other columns.");
                }
                if (token.kind == TEXT) {
                    width += token.value * (measuredWide ? 2 : 1);
                } else if (token.value >= 0) {
                    measuredWide = token.value == 1;
                }
            }
            int slotStart = this.charactersPerLine * i / count;
            int slotEnd = this.charactersPerLine * (i + 1) / count;
            int start = Math.max(slotStart, i > 0 && position >= slotStart ? position + 1 : position);
            int free = Math.max(0, slotEnd - start - width);
            int lead = column.align == ALIGN_LEFT ? 0 : (column.align == ALIGN_CENTER ? free / 2 : free);
            int unit = this.wide ? 2 : 1;
            int spaces = (start - position + lead + unit - 1) / unit;
            for (int s = 0; s < spaces; s++) {
                this.write(' ');
            }
            position += spaces * unit;
            for (Token token : column.tokens) {
                this.emit(token);
            }
            position += width;
        }
        this.write(LF);
    }

    private void emit(Token token) {
        if (token.kind == STYLE && token.value >= 0) {
            this.wide = token.value == 1;
        }
        this.out.write(token.bytes, 0, token.bytes.length);
    }

    private List<Token> tokenize(String line) throws EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        List<Token> tokens = new ArrayList<>();
        StringBuilder plain = new StringBuilder();
        Matcher tagName = TAG_NAME.matcher(line);
        Matcher tag = TAG.matcher(line);
        int length = line.length();
        int i = 0;
        while (i < length) {
            char c = line.charAt(i);
            if (c == '[' && i + 2 < length && line.charAt(i + 2) == ']' && "LCR".indexOf(line.charAt(i + 1)) >= 0) {
                this.flushText(plain, tokens);
                int align = line.charAt(i + 1) == 'L' ? ALIGN_LEFT : (line.charAt(i + 1) == 'C' ? ALIGN_CENTER : ALIGN_RIGHT);
                tokens.add(new Token(ALIGN, new byte[0], align));
                i += 3;
                continue;
            }
            if (c == '<' && tagName.region(i, length).lookingAt()) {
                if (!tag.region(i, length).lookingAt()) {
                    throw new EscPosParserException("Malformed tag: " + line.substring(i, Math.min(length, i + 40)));
                }
                this.flushText(plain, tokens);
                boolean closing = !tag.group(1).isEmpty();
                String name = tag.group(2);
                Map<String, String> attributes = parseAttributes(tag.group(3));
                int end = tag.end();
                switch (name) {
                    case "b":
                        tokens.add(new Token(STYLE, bytes(ESC, 'E', closing ? 0 : 1), -1));
                        break;
                    case "u":
                        tokens.add(new Token(STYLE, bytes(ESC, '-', closing ? 0 : 1), -1));
                        break;
                    case "font":
                        tokens.add(closing ? new Token(STYLE, bytes(GS, '!', 0x00), 0) : fontToken(attributes.get("size")));
                        break;
                    default:
                        if (closing) {
                            throw new EscPosParserException("</" + name + "> has no opening <" + name + ">.");
                        }
                        String closeTag = "</" + name + ">";
                        int close = line.indexOf(closeTag, end);
                        if (close < 0) {
                            throw new EscPosParserException("<" + name + "> is not closed on the same line.");
                        }
                        String content = line.substring(end, close);
                        byte[] graphic;
                        if (name.equals("img")) {
                            // Size attributes, if present, are ignored: the data carries its own size.
                            graphic = image(content);
                        } else if (name.equals("qrcode")) {
                            graphic = qrCode(attributes, content);
                        } else {
                            graphic = barcode(attributes, content);
                        }
                        tokens.add(new Token(GRAPHIC, graphic, 0));
                        end = close + closeTag.length();
                        break;
                }
                i = end;
                continue;
            }
            plain.append(c);
            i++;
        }
        this.flushText(plain, tokens);
        return tokens;
    }

    private void flushText(StringBuilder plain, List<Token> tokens) throws EscPosEncodingException {
        if (plain.length() == 0) {
            return;
        }
        String text = plain.toString();
        plain.setLength(0);
        try {
            tokens.add(new Token(TEXT, text.getBytes(CHARSET), text.codePointCount(0, text.length())));
        } catch (UnsupportedEncodingException e) {
            throw new EscPosEncodingException("Character set " + CHARSET + " is not supported: " + e.getMessage());
        }
    }

    private static Token fontToken(String size) throws EscPosParserException {
        if (size == null || size.equals("normal")) {
            return new Token(STYLE, bytes(GS, '!', 0x00), 0);
        }
        switch (size) {
            case "big":
                return new Token(STYLE, bytes(GS, '!', 0x11), 1);
            case "tall":
                return new Token(STYLE, bytes(GS, '!', 0x01), 0);
            case "wide":
                return new Token(STYLE, bytes(GS, '!', 0x10), 1);
            default:
                throw new EscPosParserException("Unknown font size '" + size + "'.");
        }
    }

    private static byte[] image(String hexadecimal) throws EscPosParserException {
        String hex = hexadecimal.replaceAll("\\s", "");
        if (hex.isEmpty() || hex.length() % 2 != 0) {
            throw new EscPosParserException("Image data must be a non-empty, even-length hexadecimal string.");
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new EscPosParserException("Image data is not hexadecimal.");
            }
            data[i] = (byte) ((high << 4) | low);
        }
        if (data.length < 4) {
            throw new EscPosParserException("Image data is too short.");
        }
        int bytesPerRow = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
        int rows = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
        if (bytesPerRow == 0 || rows == 0 || data.length != 4 + bytesPerRow * rows) {
            throw new EscPosParserException("Image data does not match its size header.");
        }
        ByteArrayOutputStream graphic = new ByteArrayOutputStream();
        graphic.write(GS);
        graphic.write('v');
        graphic.write('0');
        graphic.write(0);
        graphic.write(data, 0, data.length);
        return graphic.toByteArray();
    }

    private static byte[] qrCode(Map<String, String> attributes, String content) throws EscPosParserException, EscPosBarcodeException {
        // Here size is the dot size of one module, from 1 to 16; the library reads a QR code's
        // size as millimetres.
        int moduleSize = intAttribute(attributes, "size", DEFAULT_QRCODE_MODULE_SIZE, 1, 16);
        if (content.isEmpty()) {
            throw new EscPosParserException("<qrcode> is empty.");
        }
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        if (data.length > QRCODE_MAX_BYTES) {
            throw new EscPosBarcodeException("QR code content is too long (" + data.length + " bytes).");
        }
        int storeLength = data.length + 3;
        ByteArrayOutputStream graphic = new ByteArrayOutputStream();
        // Model 2, module size, error correction level M, store the data, print it.
        write(graphic, GS, '(', 'k', 4, 0, 49, 65, 50, 0);
        write(graphic, GS, '(', 'k', 3, 0, 49, 67, moduleSize);
        write(graphic, GS, '(', 'k', 3, 0, 49, 69, 49);
        write(graphic, GS, '(', 'k', storeLength & 0xFF, storeLength >> 8, 49, 80, 48);
        graphic.write(data, 0, data.length);
        write(graphic, GS, '(', 'k', 3, 0, 49, 81, 48);
        return graphic.toByteArray();
    }

    private byte[] barcode(Map<String, String> attributes, String content) throws EscPosParserException, EscPosBarcodeException {
        String type = attributes.get("type");
        // A barcode without a type fails here, whereas the library prints it as EAN-13.
        if (type == null) {
            throw new EscPosParserException("<barcode> needs a type.");
        }
        // Width and height are read in dots here, while the library reads both in millimetres.
        int moduleWidth = intAttribute(attributes, "width", DEFAULT_BARCODE_MODULE_WIDTH, 1, 6);
        int height = intAttribute(attributes, "height", Math.max(1, Math.min(255, this.millimetresToDots(DEFAULT_BARCODE_HEIGHT_MM))), 1, 255);
        int system;
        int modules;
        String data = content;
        switch (type) {
            case "ean13":
                checkDigits(content, 12, type);
                system = 67;
                modules = 95;
                break;
            case "ean8":
                checkDigits(content, 7, type);
                system = 68;
                modules = 67;
                break;
            case "upca":
                checkDigits(content, 11, type);
                system = 65;
                modules = 95;
                break;
            case "upce":
                if (!content.matches("\\d{6,8}")) {
                    throw new EscPosBarcodeException("A upce barcode needs 6 to 8 digits.");
                }
                system = 66;
                modules = 51;
                break;
            case "128":
                if (content.isEmpty() || !content.matches("[\\x20-\\x7E]+")) {
                    throw new EscPosBarcodeException("A 128 barcode needs printable ASCII characters.");
                }
                // Code set B; a literal brace is written twice.
                data = "{B" + content.replace("{", "{{");
                system = 73;
                modules = 11 * content.length() + 35;
                break;
            default:
                throw new EscPosParserException("Unknown barcode type '" + type + "'.");
        }
        if (modules * moduleWidth > this.printerWidthPx) {
            throw new EscPosBarcodeException("The barcode is wider than the printer (" + modules * moduleWidth + " dots).");
        }
        byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
        if (bytes.length > 255) {
            throw new EscPosBarcodeException("Barcode content is too long.");
        }
        ByteArrayOutputStream graphic = new ByteArrayOutputStream();
        // Height, module width, human-readable text below, then the symbol.
        write(graphic, GS, 'h', height);
        write(graphic, GS, 'w', moduleWidth);
        // The text is always printed below the symbol; the library's text attribute (above, below
        // or none) is not read here.
        write(graphic, GS, 'H', 2);
        write(graphic, GS, 'k', system, bytes.length);
        graphic.write(bytes, 0, bytes.length);
        return graphic.toByteArray();
    }

    /**
     * Accepts the digits without the check digit, or with a correct one.
     */
    private static void checkDigits(String content, int lengthWithoutCheck, String type) throws EscPosBarcodeException {
        if (!content.matches("\\d{" + lengthWithoutCheck + "," + (lengthWithoutCheck + 1) + "}")) {
            throw new EscPosBarcodeException("A " + type + " barcode needs " + lengthWithoutCheck + " or " + (lengthWithoutCheck + 1) + " digits.");
        }
        if (content.length() == lengthWithoutCheck + 1) {
            int sum = 0;
            for (int i = 0; i < lengthWithoutCheck; i++) {
                int digit = content.charAt(lengthWithoutCheck - 1 - i) - '0';
                sum += i % 2 == 0 ? digit * 3 : digit;
            }
            if ((10 - sum % 10) % 10 != content.charAt(lengthWithoutCheck) - '0') {
                throw new EscPosBarcodeException("Wrong check digit in " + type + " barcode " + content + ".");
            }
        }
    }

    private static Map<String, String> parseAttributes(String text) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(text);
        while (matcher.find()) {
            attributes.put(matcher.group(1), matcher.group(2));
        }
        return attributes;
    }

    private static int intAttribute(Map<String, String> attributes, String name, int defaultValue, int min, int max) throws EscPosParserException {
        String value = attributes.get(name);
        if (value == null) {
            return defaultValue;
        }
        if (!value.matches("\\d{1,9}")) {
            throw new EscPosParserException("Attribute " + name + "='" + value + "' is not a number.");
        }
        int number = Integer.parseInt(value);
        if (number < min || number > max) {
            throw new EscPosParserException("Attribute " + name + "='" + value + "' must be between " + min + " and " + max + ".");
        }
        return number;
    }

    private int millimetresToDots(float millimetres) {
        return Math.round(millimetres * this.printerDpi / 25.4f);
    }

    private void write(int... values) {
        write(this.out, values);
    }

    private static void write(ByteArrayOutputStream stream, int... values) {
        for (int value : values) {
            stream.write(value);
        }
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }
}
