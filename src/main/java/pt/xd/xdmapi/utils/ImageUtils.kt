/*
 * Cuts a tall bitmap into horizontal strips no taller than a limit, and decodes an image given as
 * a hexadecimal string into a Bitmap. The hex string is paired into bytes and passed to
 * BitmapFactory.
 */
package pt.xd.xdmapi.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class ImageUtils {
    companion object {

        /**
         * maxHeight must be positive once the bitmap is taller than it, because each pass advances
         * by maxHeight.
         */
        fun splitBitmapBasedOnMaxHeight(bitmap: Bitmap, maxHeight: Int): List<Bitmap> {

            if(bitmap.height <= maxHeight) {
                return listOf(bitmap)
            }
            else {
                val result = mutableListOf<Bitmap>()
                var currentPosition = 0
                while (currentPosition < bitmap.height) {
                    var lastPosition = maxHeight
                    currentPosition += maxHeight

                    // The last slice only takes the remaining rows
                    if(currentPosition > bitmap.height) {
                        // With height 250 and limit 100, the strips start at 0, 100 and 200, and
                        // the last one is 50 rows tall.
                        lastPosition = maxHeight - (currentPosition - bitmap.height)
                        currentPosition = bitmap.height
                    }

                    val newImage = Bitmap.createBitmap(bitmap, 0, currentPosition - lastPosition, bitmap.width, lastPosition)
                    result.add(newImage)
                }

                return result
            }
        }

        private fun convertHexadecimalToByteArray(hexadecimalImage: String) : ByteArray {
            // Each pair of characters is read as one base-16 byte, so "ff00" gives two bytes.
            return hexadecimalImage
                    .chunked(2)
                    .map { it.toInt(16).toByte() }
                    .toByteArray()
        }

        fun convertHexadecimalToBitmap(hexadecimalImage: String): Bitmap {
            val byteArrayImage = convertHexadecimalToByteArray(hexadecimalImage)
            return BitmapFactory
                    .decodeByteArray(
                                byteArrayImage,
                                0, byteArrayImage.size
                            )
        }

        private fun convertHexadecimalToBitmap(hexadecimalImage: String, width: Int, height: Int): Bitmap {
            val bitmap = convertHexadecimalToBitmap(hexadecimalImage)
            return Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
    }
}
