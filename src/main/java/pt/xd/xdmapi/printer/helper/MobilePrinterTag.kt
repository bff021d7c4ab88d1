/*
 * String fragments that are joined into formatted print text: alignment prefixes, bold and
 * big-font pairs, and opening pieces that take an attribute value. For example, "<qrcode size='" +
 * "20" + "'>" + data + "</qrcode>" builds a QR block.
 */
package pt.xd.xdmapi.printer.helper

object MobilePrinterTag {
    const val CENTER_ALIGNMENT_TAG : String = "[C]"
    const val LEFT_ALIGNMENT_TAG : String = "[L]"
    const val RIGHT_ALIGNMENT_TAG : String = "[R]"
    const val INITIAL_BIG_FONT_TAG : String = "<font size='big'>"
    const val FINAL_BIG_FONT_TAG : String = "</font>"
    const val INITIAL_BOLD_TAG : String = "<b>"
    const val FINAL_BOLD_TAG : String = "</b>"
    const val IMAGE_INITIAL_TAG : String = "<img>"
    const val IMAGE_FINAL_TAG : String = "</img>"
    const val BARCODE_TYPE_TAG : String = "<barcode type='"
    const val BARCODE_FINAL_TAG : String = "</barcode>"
    /**
     * Starts with a quote that closes the previous attribute value, so it goes directly after a
     * value opened by BARCODE_TYPE_TAG, as in "<barcode type='" + type + "'width='".
     */
    const val WIDTH_DIMENSION_TAG : String = "'width='"
    const val HEIGHT_DIMENSION_TAG : String = "'height='"
    const val DIMENSION_FINAL_TAG : String = "'>"
    const val IMAGE_WIDTH_DIMENSION_TAG : String = "<img width='"
    const val QRCODE_SIZE_INITIAL_TAG : String = "<qrcode size='"
    const val QRCODE_FINAL_TAG : String = "</qrcode>"
    /**
     * Holds only the seven alignment, big-font and bold tags; the image, barcode and QR fragments
     * are not in it.
     */
    val TEXT_CUSTOMIZING_TAGS : List<String> = listOf (
        CENTER_ALIGNMENT_TAG,
        LEFT_ALIGNMENT_TAG,
        RIGHT_ALIGNMENT_TAG,
        INITIAL_BIG_FONT_TAG,
        FINAL_BIG_FONT_TAG,
        INITIAL_BOLD_TAG,
        FINAL_BOLD_TAG
    )
}
