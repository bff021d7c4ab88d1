/*
 * Prints a text or image message on a Bluetooth ESC/POS printer. startPrinting hands the message
 * to performBluetoothPrinting, which builds a printer from the stored connection and dimensions.
 * It then either splits an image message into strips for performSplitBitmapPrinting or passes
 * plain text straight to a PrintingTaskRunner. Connection, parsing, encoding and barcode failures,
 * and errors reported back by the runner, all end in showErrorMessage, which shows a toast on the
 * main thread using the context taken once at construction.
 */
package com.belberen.xdorders.domain.use_cases.printer

import android.util.Log
import android.widget.Toast
import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException
import com.dantsu.escposprinter.exceptions.EscPosConnectionException
import com.dantsu.escposprinter.exceptions.EscPosEncodingException
import com.dantsu.escposprinter.exceptions.EscPosParserException
import com.dantsu.escposprinter.textparser.PrinterTextParserImg
import com.belberen.xdorders.di.component.DaggerContextComponent
import com.belberen.xdorders.di.dependency.IMobilePrinterController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pt.xd.xdmapi.entities.PrinterDimensions
import pt.xd.xdmapi.printer.service.PrintingTaskRunner
import pt.xd.xdmapi.utils.ImageUtils

class MobilePrinterController : IMobilePrinterController{
	val context = DaggerContextComponent.create().provideContext()

	override fun startPrinting(messageToPrint: String) {
		// Only these four exception types are caught; any other exception thrown while printing
		// reaches the caller.
		try {
			performBluetoothPrinting(messageToPrint)
		} catch (e: EscPosConnectionException) {
			Log.e("printerErrorLog", "Erro ao conectar")
			showErrorMessage("Task failed: " + e.message)
		} catch (e: EscPosParserException) {
			Log.e("printerErrorLog", "Erro ao tentar dar parse")
			showErrorMessage("Task failed: " + e.message)
		} catch (e: EscPosEncodingException) {
			Log.e("printerErrorLog", "Erro ao tentar dar encode")
			showErrorMessage("Task failed: " + e.message)
		} catch (e: EscPosBarcodeException) {
			Log.e("printerErrorLog", "Erro no barcode")
			showErrorMessage("Task failed: " + e.message)
		}
	}


	private fun performBluetoothPrinting(printContent: String) {
		// With no printer connection the method returns without printing and without showing any
		// message.
		val connection = PrintingTaskRunner.getPrinter(context) ?: return
		val printerDimensions = PrinterDimensions.getDimensions(context)
		val printer = EscPosPrinter(
			connection,
			printerDimensions.printerDpi,
			printerDimensions.printerWidth,
			printerDimensions.numberOfCharacters
		)
		// Only a message that both starts with the opening image tag and ends with the closing one
		// counts as an image; anything else prints as text.
		if (printContent.startsWith("<img>") && printContent.endsWith("</img>")) {
			// Extract the hexadecimal image string
			val regex = Regex("<img>(.*?)</img>")
			// The lazy pattern stops at the first closing tag, so for "<img>AB</img><img>CD</img>"
			// only "AB" is printed; since "." does not match line breaks, hex spanning lines finds
			// no match and nothing prints.
			val match = regex.find(printContent)
			if (match != null) {
				val (hexadecimalImage) = match.destructured
				performSplitBitmapPrinting(hexadecimalImage, printer)
			}
		} else {
			PrintingTaskRunner(printContent, printer).performPrinting { exception ->
				showErrorMessage("Task failed: " + exception.message)
			}
		}
	}

	private fun performSplitBitmapPrinting(
		hexadecimalImage: String,
		escPosPrinter: EscPosPrinter
	) {
		val originalBitmap = ImageUtils.convertHexadecimalToBitmap(hexadecimalImage)
		// The bitmap is cut into strips at most 256 pixels high, so each strip is sent as its own
		// image block.
		val splitBitmaps =
			ImageUtils.splitBitmapBasedOnMaxHeight(originalBitmap, 256)

		val newImageString = StringBuilder()
		for (bitmap in splitBitmaps) {
			// Each strip becomes a centred "[C]" image line on its own row, rejoined into one
			// formatted job.
			newImageString.append(
				"[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(
					escPosPrinter,
					bitmap
				) + "</img>\n"
			)
		}
		val printContent = newImageString.toString()
		PrintingTaskRunner(printContent, escPosPrinter).performPrinting { exception ->
			showErrorMessage("Task failed: " + exception.message)
		}
	}

	private fun showErrorMessage(message: String) {
		// Toasts must be created on the main thread, while printing failures may be reported from
		// another thread.
		CoroutineScope(Dispatchers.Main).launch {
			// Code to run on the main thread
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
		}
	}
}
