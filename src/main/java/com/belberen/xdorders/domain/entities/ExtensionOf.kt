/*
 * Resolves a scanned barcode string to a MobileItemBarcode through the offline data provider.
 * ItemBarcodes.parse normalises the code and tries an exact lookup first. For codes of 12 or more
 * characters it then tries, in turn, weight, value and total-value layouts whose key lengths and
 * digit counts come from server settings. Failing that, it hands the code to
 * AttributesBarcodeMask.parse, which decodes an item key followed by fixed-width attribute value
 * ids as laid out by stored masks. Each parse creates its own component to get the provider, and
 * results carry quantity, price or attributes set by the parser.
 */
package com.belberen.xdorders.domain.entities

import android.content.Context

import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.di.component.DaggerOfflineDataProviderComponent

import java.util.Locale

import pt.xd.xdmapi.entities.ItemAttribute
import pt.xd.xdmapi.entities.ItemAttributeBarcodeMask
import pt.xd.xdmapi.entities.ItemAttributeElement
import pt.xd.xdmapi.entities.MobileItemBarcode
import pt.xd.xdmapi.utils.WriteToLog

class ExtensionOf {
    object ItemBarcodes {

        /**
         * Returns the matched record or null. Any exception inside the try is logged through
         * WriteToLog with cxt and turns into null, and in that case the attribute-mask fallback is
         * not reached. Such exceptions include a setting that is not an integer, or configured
         * lengths that run past the end of the code.
         */
        fun parse(cxt: Context, barcodeString: String): MobileItemBarcode? {
            val component = DaggerOfflineDataProviderComponent.create()
            val offlineDataProvider = component.offlineDataProvider

            return try {
                // The normalised code is used for every lookup below and passed on to the mask
                // parser; for example "ab_1'2" becomes "AB-1-2".
                val code = barcodeString.uppercase()
                        .replace("'", "-")
                        .replace("´", "-")
                        .replace("`", "-")
                        .replace("_", "-")

                val itemBarcode = offlineDataProvider.getItemBarcode(code)
                // An exact match wins outright, so server settings are read only when it fails.
                if (itemBarcode != null) {
                    return itemBarcode
                } else if (code.length >= 12) {
                    // Weight barcode: item key followed by the quantity
                    val barcodeWeightLength = offlineDataProvider.getServerSetting("WeightBarcodeChars").toInt()
                    val weightValueLength = offlineDataProvider.getServerSetting("WeightChars").toInt()
                    val weightDecimalPositionLength = offlineDataProvider.getServerSetting("WeightDecimalPosition").toInt()
                    // substring throws if the configured key length exceeds the code length, which
                    // ends in null through the catch.
                    val weightBarcode = code.substring(0, barcodeWeightLength)
                    val weightItemBarcode = offlineDataProvider.getItemBarcode(weightBarcode)
                    if (weightItemBarcode != null &&
                            weightItemBarcode.type == 2) {
                        var substring = code.substring(barcodeWeightLength, barcodeWeightLength + weightValueLength)
                        // The slice already has exactly weightValueLength characters, so the loop
                        // appends exactly one "0". The extra zero leaves the number unchanged, but
                        // it keeps the fractional part non-empty when the decimal position equals
                        // the digit count.
                        while (substring.length - weightValueLength <= 0)
                            substring += "0"
                        // Worked example with settings 7, 5 and 2 and the code "2000123012345":
                        // the key is "2000123", the slice "01234" becomes "012340", and the
                        // quantity is "01" + "." + "2340" = 1.234.
                        val decimalNumber = substring.substring(0, weightDecimalPositionLength)
                        val fractionalNumber = substring.substring(weightDecimalPositionLength)
                        weightItemBarcode.quantity = (decimalNumber + "." + fractionalNumber).toDouble()
                        return weightItemBarcode
                    } else {
                        // Value barcode: item key followed by the unit price
                        val barcodeValueLength = offlineDataProvider.getServerSetting("ValueBarcodeChars").toInt()
                        val valueValueLength = offlineDataProvider.getServerSetting("ValueChars").toInt()
                        val valueDecimalPositionLength = offlineDataProvider.getServerSetting("ValueDecimalPosition").toInt()
                        val valueBarcode = code.substring(0, barcodeValueLength)
                        val valueItemBarcode = offlineDataProvider.getItemBarcode(valueBarcode)
                        if (valueItemBarcode != null &&
                                valueItemBarcode.type == 1) {
                            // Example with ValueChars 6 and ValueDecimalPosition 4: the slice
                            // "001299" becomes "0012990", which gives "0012.990" = 12.99.
                            var substring = code.substring(barcodeValueLength, barcodeValueLength + valueValueLength)
                            while (substring.length - valueValueLength <= 0)
                                substring += "0"
                            val decimalNumber = substring.substring(0, valueDecimalPositionLength)
                            val fractionalNumber = substring.substring(valueDecimalPositionLength)
                            valueItemBarcode.price = (decimalNumber + "." + fractionalNumber).toDouble()
                            return valueItemBarcode
                        } else {
                            // Total value barcode: item key followed by the total, quantity derived from the price
                            val barcodeTotalValueLength = offlineDataProvider.getServerSetting("TotalValueBarcodeChars").toInt()
                            val totalValueValueLength = offlineDataProvider.getServerSetting("TotalValueChars").toInt()
                            val totalValueDecimalPositionLength = offlineDataProvider.getServerSetting("TotalValueDecimalPosition").toInt()
                            val totalValueBarcode = code.substring(0, barcodeTotalValueLength)
                            val totalValueItemBarcode = offlineDataProvider.getItemBarcode(totalValueBarcode)
                            if (totalValueItemBarcode != null &&
                                    totalValueItemBarcode.type == 3) {
                                var substring = code.substring(barcodeTotalValueLength, barcodeTotalValueLength + totalValueValueLength)
                                while (substring.length - totalValueValueLength <= 0)
                                    substring += "0"
                                val decimalNumber = substring.substring(0, totalValueDecimalPositionLength)
                                val fractionalNumber = substring.substring(totalValueDecimalPositionLength)
                                val value = decimalNumber + "." + fractionalNumber
                                // Quantity must be computed before the price is overwritten,
                                // because it divides the total by the record's stored price. With
                                // a slice "00125" and decimal position 3 the total is 1.25, and a
                                // stored price of 2.5 gives quantity 0.5. The price then becomes
                                // 1.25.
                                totalValueItemBarcode.quantity =
                                        (value.toDouble() / totalValueItemBarcode.price)
                                totalValueItemBarcode.price = value.toDouble()
                                return totalValueItemBarcode
                            }
                        }
                    }
                }

                // Reached for codes shorter than 12 characters, or when none of the three layouts
                // matched a record of the expected type.
                return AttributesBarcodeMask.parse(cxt, code)
            } catch (e: Exception) {
                WriteToLog.exception(cxt, e)
                null
            }
        }
    }

    /**
     * Decodes barcodes made of an item key followed by attribute value ids, using masks held by
     * the offline data provider.
     */
    class AttributesBarcodeMask {
        companion object {

            /**
             * Keeps, in provider order, the masks whose getTotalLength equals the barcode length.
             * When a mask has a non-empty prefix, the barcode must also start with it, ignoring
             * case under the default locale. Masks with a null or empty prefix match on length
             * alone.
             */
            private fun findCompatible(dataProvider: OfflineDataProvider, barcode: String): List<ItemAttributeBarcodeMask> {
                val barcodeMasks = dataProvider.attributeBarcodeMasks
                return barcodeMasks.filter { a ->
                    val isCompatible = a.getTotalLength(dataProvider) == barcode.length
                    if (isCompatible && a.prefix != null && a.prefix?.isNotEmpty() == true) {
                        barcode.lowercase(Locale.getDefault()).startsWith(a.prefix!!.lowercase(Locale.getDefault()))
                    } else isCompatible
                }
            }

            /**
             * Walks the compatible masks in order and returns on the first that yields a record.
             * It does not catch exceptions itself, so a null mask id list or attribute fails here;
             * ItemBarcodes.parse then logs it and returns null.
             */
            fun parse(cxt: Context, barcode: String): MobileItemBarcode? {
                val component = DaggerOfflineDataProviderComponent.create()
                val offlineDataProvider = component.offlineDataProvider

                val masks = findCompatible(offlineDataProvider, barcode)
                var itemBarcode: MobileItemBarcode? = null
                for (m in masks) {
                    val code = barcode.substring(0, m.itemKeyLength)
                    val attributeElements = ArrayList<ItemAttributeElement>()
                    itemBarcode = offlineDataProvider.getItemBarcode(code)
                    // A null record, a record that is not type 4, or an item whose attributes are
                    // empty or differ from the mask's ids moves on to the next mask. If the item
                    // lookup itself returns null, the record is still returned with an empty
                    // attribute list.
                    if (itemBarcode != null) {
                        if (itemBarcode.type != 4)
                            continue
                        val item = offlineDataProvider.getItem(itemBarcode.itemId)
                        if (item != null) {
                            if (item.attributes == null || item.attributes?.size == 0 || !attributesAreTheSame(item.attributes!!, m.idAttributes!!))
                                continue
                            else if (item.attributes != null && item.attributes?.size != 0 && attributesAreTheSame(item.attributes!!, m.idAttributes!!)) {
                                // index starts right after the item key and walks through the
                                // digit groups in the mask's attribute order.
                                var index = m.itemKeyLength
                                for (a in m.idAttributes!!) {
                                    val att = offlineDataProvider.getItemAttribute(a)
                                    // Each attribute takes barcodeDigits characters. With a key
                                    // length of 6 and attributes of 2 and 3 digits, the code
                                    // "123456"+"07"+"015" yields value ids 7 and 15.
                                    val attCode = barcode.substring(index, index + att!!.barcodeDigits)
                                    val idAttValue = try {
                                        // A non-numeric group becomes 0 after its stack trace is
                                        // printed, so it matches only a value whose id is 0.
                                        attCode.toInt()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        0
                                    }
                                    for (b in att.values!!) {
                                        if (b.id == idAttValue) {
                                            attributeElements.add(ItemAttributeElement(att.id, b.id))
                                            // index advances once per matching value. If no value
                                            // matches, no element is added and the next attribute
                                            // reads from the same position.
                                            index += att.barcodeDigits
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (itemBarcode != null) {
                        // The decoded elements replace the record's attributes and may be fewer
                        // than the mask's attribute count.
                        itemBarcode.attributes = attributeElements
                        return itemBarcode
                    }
                }
                return null
            }

            /**
             * True when both lists have the same size and every item attribute id is in the mask;
             * null mask ids never match.
             */
            private fun attributesAreTheSame(itemAttributes: ArrayList<ItemAttribute>,
                                             maskAttributes: ArrayList<Int>): Boolean {
                if (itemAttributes.size != maskAttributes.size) return false

                // Only item ids are checked against the mask, so item ids [1, 1] against mask ids
                // [1, 2] return true.
                for (aAttributes in itemAttributes)
                    if (maskAttributes.none { mAttribute -> mAttribute != null && aAttributes.id == mAttribute })
                        return false
                return true
            }

        }
    }
}
