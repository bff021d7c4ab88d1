/*
 * Turns a scanned barcode string into a MobileItemBarcode using offline data. ItemBarcodes.parse
 * normalises the text and tries an exact lookup first. For codes of 12 or more characters it then
 * tries three embedded-number formats (weight, value, fixed total), whose key length, field length
 * and decimal position come from server settings. Last, it hands over to
 * AttributesBarcodeMask.parse, which matches attribute masks by length and prefix, looks up the
 * item key and reads fixed-width attribute value ids after it.
 */
package com.belberen.xdorders.entities

import android.content.Context
import com.belberen.xdorders.OfflineDataProvider
import pt.xd.xdmapi.entities.ItemAttribute
import pt.xd.xdmapi.entities.ItemAttributeBarcodeMask
import pt.xd.xdmapi.entities.ItemAttributeElement
import pt.xd.xdmapi.entities.MobileItemBarcode
import pt.xd.xdmapi.utils.WriteToLog
import java.util.Locale

class ExtensionOf{
    object ItemBarcodes {
        /**
         * The returned object comes from the data provider, and its quantity or price is changed
         * in place for embedded-number codes. Any exception thrown in the body is logged and turns
         * into a null result.
         */
        fun parse(cxt: Context, barcodeString : String) : MobileItemBarcode? {
            val dataProvider = OfflineDataProvider(cxt)
            try{
                // Every later lookup, including the mask fallback, gets this uppercased,
                // dash-substituted form rather than the raw scan.
                val serverBarcodeString = barcodeString.uppercase()
                    .replace("'", "-").replace("´", "-").replace("`","-").replace("_","-"); //Substituir alguns caracteres por '-'.

                // apenas segue as possibilidades seguintes caso este código de barras não exista de base.
                var itemBarcode = dataProvider.getItemBarcode(serverBarcodeString)
                // An exact match is returned as stored, with no quantity or price taken from the
                // code.
                if(itemBarcode != null){
                    return itemBarcode
                }
                else{

                    //vamos retirar os de peso. Para tal, vamos, 1º buscar o tamanho do código de barras para os códigos de peso
                    if(serverBarcodeString.length >= 12) {

                        //Verificar código de Peso
                        var weightBarcodeLength = dataProvider.getServerSetting("WeightBarcodeChars").toInt()

                        //tamanho em caracteres do Peso
                        var weightLength = dataProvider.getServerSetting("WeightChars").toInt()

                        // posição decimal
                        var weightDecimalPosition = dataProvider.getServerSetting("WeightDecimalPosition").toInt()

                        //obter substring dos códigos de barras
                        var tempBarcodeValidation = serverBarcodeString.substring(0, weightBarcodeLength)
                        // Only the first weightBarcodeLength characters act as the item key. If a
                        // setting is longer than the code, substring throws, the catch below runs
                        // and the result is null without trying the later formats.
                        var weightItemBarcode = dataProvider.getItemBarcode(tempBarcodeValidation) //o código de barras encaixa a algum produto de Peso.
                        if (weightItemBarcode != null && weightItemBarcode.type == 2) { //é um código de barras de peso.
                            // obter peso
                            var weight = serverBarcodeString.substring(weightBarcodeLength, weightBarcodeLength + weightLength) // (231.45 Kg são 5 caracteres)
                            // completar com zeros à direita
                            while (weight.length <= weightLength) weight += "0"
                            // Example: weightLength 5, weightDecimalPosition 3, digits "23145".
                            // The loop runs while length <= 5, so it always appends at least one
                            // zero, giving "231450". That splits into "231" and "450", which parse
                            // as 231.45.
                            var weightInteger = weight.substring(0, weightDecimalPosition) // 231
                            var weightDecimal = weight.substring(weightDecimalPosition)
                            // Only quantity is set from the code; the stored price is left as it
                            // is.
                            weightItemBarcode.quantity = (weightInteger + "." + weightDecimal).toDouble()
                            return weightItemBarcode
                        }

                        //Verificar código de Valor
                        var valueBarcodeLength = dataProvider.getServerSetting("ValueBarcodeChars").toInt()

                        //tamanho em caracteres do Valor
                        var valueLength = dataProvider.getServerSetting("ValueChars").toInt()

                        // posição decimal
                        var valueDecimalPosition = dataProvider.getServerSetting("ValueDecimalPosition").toInt()

                        //obter substring dos códigos de barras indicado no serverSettings
                        tempBarcodeValidation = serverBarcodeString.substring(0, valueBarcodeLength)
                        var valueItemBarcode = dataProvider.getItemBarcode(tempBarcodeValidation) //o código de barras encaixa a algum produto de Valor.
                        // Type 1 codes are read with the same slicing and zero padding as weight
                        // codes, but the number goes into price and quantity is left alone.
                        if (valueItemBarcode != null && valueItemBarcode.type == 1) { //é um código de barras de valor.
                            // obter preço
                            var weight = serverBarcodeString.substring(valueBarcodeLength, valueBarcodeLength + valueLength)
                            // completar com zeros à direita
                            while (weight.length <= valueLength) weight += "0"
                            var weightInteger = weight.substring(0, valueDecimalPosition)
                            var weightDecimal = weight.substring(valueDecimalPosition)
                            // The local names still say weight, but this value is the price read
                            // from the code.
                            valueItemBarcode.price = (weightInteger + "." + weightDecimal).toDouble()
                            return valueItemBarcode
                        }

                        //Verificar código de Preço fixo
                        var totalValueBarcodeLength = dataProvider.getServerSetting("TotalValueBarcodeChars").toInt()

                        //tamanho em caracteres do Preço
                        var totalValueLength = dataProvider.getServerSetting("TotalValueChars").toInt()

                        // posição decimal
                        var totalValueDecimalPosition = dataProvider.getServerSetting("TotalValueDecimalPosition").toInt()

                        //obter substring dos códigos de barras
                        tempBarcodeValidation = serverBarcodeString.substring(0, totalValueBarcodeLength)
                        var totalValueItemBarcode = dataProvider.getItemBarcode(tempBarcodeValidation) //o código de barras encaixa a algum produto de Preço fixo.
                        // Type 3 codes carry a total amount rather than a unit price or a
                        // quantity.
                        if (totalValueItemBarcode != null && totalValueItemBarcode.type == 3) { //é um código de barras de preço fixo.
                            // obter preço
                            var totalValue = serverBarcodeString.substring(totalValueBarcodeLength, totalValueBarcodeLength + totalValueLength)
                            // completar com zeros à direita
                            while (totalValue.length <= totalValueLength) totalValue += "0"
                            var totalValueInteger = totalValue.substring(0, totalValueDecimalPosition)
                            var totalValueDecimal = totalValue.substring(totalValueDecimalPosition)
                            val totalValueAmount = (totalValueInteger + "." + totalValueDecimal).toDouble()
                            // The quantity must be computed before price is overwritten, because
                            // it divides by the stored unit price. Example: total 12.50 and stored
                            // price 2.50 give quantity 5.0, then price becomes 12.50. A stored
                            // price of 0 gives an infinite or NaN quantity, since this is Double
                            // division.
                            totalValueItemBarcode.quantity = totalValueAmount / totalValueItemBarcode.price
                            totalValueItemBarcode.price = totalValueAmount
                            return totalValueItemBarcode
                        }
                    }

                    // Reached when the code is shorter than 12 characters or none of the three
                    // typed lookups matched.
                    return AttributesBarcodeMask.parse(cxt, serverBarcodeString)
                }
            }
            catch(e : Exception){
                // Nothing is rethrown; execution falls through to the null return.
                WriteToLog.exception(cxt, e);
            }
            return null
        }
    }

    class AttributesBarcodeMask{
        companion object {

            /**
             * Keeps every mask whose total length, as computed with the provider, equals the
             * barcode length and whose prefix is empty or starts the barcode. Masks keep the order
             * returned by getAttributeBarcodeMasks.
             */
            private  fun findCompatible(dataProvider : OfflineDataProvider, barcode : String) : ArrayList<ItemAttributeBarcodeMask> {
                val barcodeMasks = dataProvider.getAttributeBarcodeMasks()
                val compatibleBarcodeMask = ArrayList<ItemAttributeBarcodeMask>()
                for(mask in barcodeMasks){
                    // Both sides are lowercased, so a prefix matches whatever the case of the
                    // uppercased input.
                    val isCompatible = mask.getTotalLength(dataProvider) == barcode.length && (mask.prefix.isNullOrEmpty() || barcode.toLowerCase(
                        Locale.getDefault()).startsWith(mask.prefix!!.toLowerCase(Locale.getDefault())))
                    if(isCompatible){
                        compatibleBarcodeMask.add(mask)
                    }
                }
                return compatibleBarcodeMask;
            }

            /**
             * Masks are tried in order, and the first one whose key lookup gives a type 4 barcode
             * decides the result. Lookups for other types are skipped, so a null result means no
             * mask led to a type 4 barcode.
             */
            fun parse(cxt : Context, barcode : String) : MobileItemBarcode? {
                val dataProvider = OfflineDataProvider(cxt)
                val compatible = findCompatible(dataProvider, barcode);
                var providedBarcode : MobileItemBarcode? = null
                for(mask in compatible){
                    // The item key is the leading itemKeyLength characters; the attribute fields
                    // follow it with no separators.
                    val temporaryBarcodeKey = barcode.substring(0, mask.itemKeyLength)
                    val attributes = ArrayList<ItemAttributeElement>()
                    providedBarcode = dataProvider.getItemBarcode(temporaryBarcodeKey)
                    if(providedBarcode != null){
                        if(providedBarcode.type != 4){
                            continue
                        }
                        // If the item is missing, the barcode is still returned below, with an
                        // empty attribute list.
                        val item = dataProvider.getItem(providedBarcode.itemId)
                        if(item != null) {
                            if(item.attributes == null || item.attributes!!.size == 0 || !attributesAreTheSame(item.attributes!!, mask.idAttributes!!)) {
                                continue
                            }
                            if(item.attributes != null && item.attributes!!.size != 0 && attributesAreTheSame(item.attributes!!, mask.idAttributes!!)){
                                // A cursor into the barcode that marks where the next attribute's
                                // digits begin.
                                var barcodeMaxPos = mask.itemKeyLength
                                for(attributeId in mask.idAttributes!!){
                                    val attribute = dataProvider.getItemAttribute(attributeId)
                                    // Example: itemKeyLength 6 and barcodeDigits 2 on "ABC1230715"
                                    // read "07" first.
                                    val attributeSubBarcode = barcode.substring(barcodeMaxPos, barcodeMaxPos + attribute!!.barcodeDigits)
                                    var userInputted = 0
                                    try{
                                        // A non-numeric slice leaves userInputted at 0, so it can
                                        // only match a value whose id is 0.
                                        userInputted = attributeSubBarcode.toInt()
                                    }
                                    catch (e : Exception){
                                        e.printStackTrace()
                                    }
                                    // The number read is compared with value ids. The cursor moves
                                    // on only when a value matches, so after a miss the next
                                    // attribute reads from the same position.
                                    for(barcodeValue in attribute.values!!){
                                        if(barcodeValue.id == userInputted){
                                            attributes.add(ItemAttributeElement(attribute.id, barcodeValue.id))
                                            barcodeMaxPos += attribute.barcodeDigits
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if(providedBarcode != null){
                        // Replaces any attributes the stored barcode had with the ones read from
                        // this code.
                        providedBarcode!!.attributes = attributes
                        return providedBarcode
                    }
                }
                // No compatible mask gave a usable barcode, so there is no result.
                return null
            }

            /**
             * Returns true when both lists have the same size and at least one item attribute id
             * equals a non-null mask id. Example: item ids [3,5] and mask [5,9] give true, while
             * [3,5] and [7,9] give false.
             */
            private fun attributesAreTheSame(itemAttributes : ArrayList<ItemAttribute>, maskAttributes :  ArrayList<Int?>) : Boolean{
                if(itemAttributes.size != maskAttributes.size){
                    return false
                }
                for(attribute in itemAttributes){
                    for(maskAttribute in maskAttributes) {
                        // Null entries in the mask list are skipped and never count as a match.
                        if (maskAttribute != null && attribute.id == maskAttribute) {
                            return true
                        }
                    }
                }
                return false
            }
        }
    }
}
