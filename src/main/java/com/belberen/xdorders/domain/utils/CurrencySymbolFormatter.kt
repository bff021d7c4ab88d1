/*
 * Reads the currency symbol and its position setting from the mobile settings once per instance.
 * It then uses them to add or strip the symbol in strings, to write it into text views, and to
 * move a symbol view to the left of its value view in a ConstraintLayout. A position of 0 means
 * the symbol goes first; any other value keeps it after the value. The public list methods loop
 * over the private single-item versions.
 */
package com.belberen.xdorders.domain.utils

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.belberen.xdorders.di.component.DaggerContextComponent

import pt.xd.xdmapi.entities.MobileCurrency

class CurrencySymbolFormatter {

    /**
     * Fetched once when the formatter is constructed, so every method works from the same currency
     * info.
     */
    private val mobileCurrency: MobileCurrency = Application.getMobileSettings(DaggerContextComponent.create().provideContext()).currencyInfo
    private val currencyPositionStart = 0

    fun setCurrencySymbolText(targetTextViews: List<TextView>) {
        for (targetTextView in targetTextViews) {
            setCurrencySymbolText(targetTextView)
        }
    }

    fun getValueWithoutCurrencySymbol(value: String): String {
        if (!value.contains(mobileCurrency.currency)) {
            return value
        }

        // Removes every occurrence of the symbol, not only a leading or trailing one, then trims
        // the spaces left behind; with "€", "12,50 €" becomes "12,50".
        return value.replace(mobileCurrency.currency, "").trim()
    }

    fun getValueWithCurrencySymbol(value: String): String {
        // One space always separates symbol and value, so "3" becomes "€ 3" or "3 €".
        return if (isCurrencySymbolPositionStart()) {
            "${mobileCurrency.currency} $value"
        } else {
            "$value ${mobileCurrency.currency}"
        }
    }

    fun setCurrencySymbolViewOnStart(triples: List<Triple<ConstraintLayout, View, View>>, marginRight: Int) {
        for (triple in triples) {
            setCurrencySymbolViewOnStart(triple.first, triple.second, triple.third, marginRight)
        }
    }

    private fun isCurrencySymbolPositionStart(): Boolean {
        return mobileCurrency.position == currencyPositionStart
    }

    private fun setCurrencySymbolText(targetTextView: TextView) {
        targetTextView.text = mobileCurrency.currency
    }

    /**
     * Does nothing unless the position is start. Otherwise the value view goes to the parent's
     * end, the symbol ends at the value's start, value margins are cleared and the symbol gets
     * marginRight on its right.
     */
    private fun setCurrencySymbolViewOnStart(parentConstraintLayout: ConstraintLayout, valueViewId: View, currencySymbolView: View, marginRight: Int) {
        if (!isCurrencySymbolPositionStart()) {
            return
        }

        //Changing the currency symbol view and placing it on the start of the value view
        val constraintSet = ConstraintSet()
        // Cloning copies the current constraints, so only the two connections below change.
        constraintSet.clone(parentConstraintLayout)
        constraintSet.connect(valueViewId.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.connect(currencySymbolView.id, ConstraintSet.END, valueViewId.id, ConstraintSet.START)
        constraintSet.applyTo(parentConstraintLayout)

        // The cast throws if the view's layout params are not margin params.
        val valueViewLayoutParams = valueViewId.layoutParams as ViewGroup.MarginLayoutParams
        valueViewLayoutParams.setMargins(0, 0, 0, 0)

        val currencySymbolViewLayoutParams = currencySymbolView.layoutParams as ViewGroup.MarginLayoutParams
        currencySymbolViewLayoutParams.setMargins(0, 0, marginRight, 0)
    }

}
