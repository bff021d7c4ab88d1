/**
 * Holds precompiled regular expressions for a printer line markup: a leading C, L or R character
 * selects alignment, and tags mark bold, big font, images, QR codes and barcodes, with capture
 * groups giving sizes, barcode type and content.
 */
object MobilePrinterPattern {

    val centerAlignmentPattern = "[C].*".toRegex()

    val leftAlignmentPattern = "[L].*".toRegex()

    val rightAlignmentPattern = "[R].*".toRegex()

    val boldPattern = "<b>.*</b>".toRegex()

    val bigFontPattern = "<font size='big'>.*</font>".toRegex()

    val bitmapResourcePattern = "<img>(.*?)</img>".toRegex()

    val sizedBitmapResourcePattern = "<img width='(\\d+)'height='(\\d+)'>(.*?)</img>".toRegex()

    val sizedQRCodeResourcePattern = "<qrcode size='(\\d+)'>(.*?)</qrcode>".toRegex()

    val barcodeResourcePattern = "<barcode type='(.*?)'>(.*?)</barcode>".toRegex()

    val sizedBarcodeResourcePattern = "<barcode type='(.*?)'width='(\\d+)'height='(\\d+)'>(.*?)</barcode>".toRegex()
}
