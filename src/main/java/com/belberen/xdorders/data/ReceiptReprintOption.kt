/*
 * Bundles the icon, text, reprint receipt type and callback for one reprint option.
 */
package com.belberen.xdorders.data

import android.graphics.drawable.Drawable
import pt.xd.xdmapi.utils.Enumerator

data class ReceiptReprintOption (
    val icon: Drawable,
    val description: String,
    val reprintReceiptType: Enumerator.ReprintReceiptType,
    val reprintAction: () -> Unit
)
