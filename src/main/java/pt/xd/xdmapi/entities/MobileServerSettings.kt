/*
 * Represents one server setting as a pair of strings, a key and a value, and maps it to and from a
 * local SQLite table. getValues turns a setting into ContentValues for a write, fromCursor
 * rebuilds a setting from a query row, and SQL_CREATE_QUERY defines the table that both rely on.
 * The key is stored in the _id column, which is the text primary key, so the table keeps at most
 * one row per key. Keys gathers the key strings under which settings are stored and looked up.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

data class MobileServerSettings(val key: String, val value: String) {

    /**
     * getValues, fromCursor and SQL_CREATE_QUERY all use these table and column names, so they
     * stay in step.
     */
    object Database {
        const val TABLE_NAME = "server_settings"
        const val COLUMN_ID = "_id"
        const val COLUMN_VALUE = "value"
    }

    companion object {

        /**
         * The string of each constant, not its Kotlin name, is what gets compared with stored
         * keys. The strings must stay exactly as written, even where they differ from the constant
         * name.
         */
        object Keys {
            object Barcode{
                const val TotalValueBarcodeChars = "TotalValueBarcodeChars"
                const val TotalValueChars = "TotalValueChars"
                const val TotalValueDecimalPosition = "TotalValueDecimalPosition"
                const val ValueBarcodeChars = "ValueBarcodeChars"
                const val ValueChars = "ValueChars"
                const val ValueDecimalPosition = "ValueDecimalPosition"
                const val WeightBarcodeChars = "WeightBarcodeChars"
                const val WeightChars = "WeightChars"
                const val WeightDecimalPosition = "WeightDecimalPosition"
            }
            object Theme{
                const val Color1 = "color1"
                const val Color2 = "color2"
                const val Color3 = "color3"
                const val Color4 = "color4"
                const val Color5 = "color5"
            }
            const val StockQuantityDecimalPlaces = "StockQuantityDecimalsPlaces"
            const val PurchaseQuantityDecimalPlaces = "PurchaseQuantityDecimalsPlaces"
            const val SalesQuantityDecimalPlaces = "SalesQuantityDecimalsPlaces"
            const val CancellationReasons = "cancellationreasons"
            const val CurrencySymbol = "currencysymbol"
            const val CurrencyPosition = "currencyposition"
            const val UseShortDescription = "useshortdescription"
            const val SuggestedTipValue = "suggestedtipvalue"
            const val CanUseSuggestedTip = "canusesuggestedtip"
            const val AllowUnknownTables = "allowunknowntables"
            const val AskNumberPeople = "asknumberpersons"
            const val UseMessageSystem = "usemessagesystem"
            const val AssignToMenuOption = "assigntomenu"
            const val TranslateConfigOriginalPhrase = "translateconfigoriginalphrase"
            const val TranslateConfigFirstPhrase = "translateconfigfirstphrase"
            const val TranslateConfigSecondPhrase = "translateconfigsecondtphrase"
            const val TranslateConfigFirstPhraseRequired = "translateconfigfirstphraserequired"
            const val TranslateConfigSecondPhraseRequired = "translateconfigsecondtphraserequired"
            const val AlwaysAskAlternativeTable = "alwaysaskalternativetable"
            const val LimitSettingsAccess = "limitsettingsaccess"
            const val IsDemo = "is_demo"
            const val CustomerOrderOnDigitalMenuConfirmation = "customerorderondigitalmenuconfirmation"
        }

        /**
         * Puts the key under _id and the value under value, which matches the column layout in
         * SQL_CREATE_QUERY.
         */
        fun getValues(obj: MobileServerSettings) : ContentValues{
            val values = ContentValues()
            values.put(Database.COLUMN_ID, obj.key)
            values.put(Database.COLUMN_VALUE, obj.value)
            return values
        }

        /**
         * Expects the cursor to be on a row that has both columns. A missing column gives index
         * -1, and getString then fails. A NULL in either column fails the non-null String
         * declaration.
         */
        fun fromCursor(c: Cursor) : MobileServerSettings {
            val id: String = c.getString (c.getColumnIndex (Database.COLUMN_ID))
            val value: String = c.getString (c.getColumnIndex (Database.COLUMN_VALUE))
            return MobileServerSettings(id, value)
        }

        /**
         * Built only from constants, so it can itself be a compile-time constant. Both columns are
         * TEXT, so every value is stored and read back as a string.
         */
        const val SQL_CREATE_QUERY = "CREATE TABLE " + MobileServerSettings.Database.TABLE_NAME + "(" +
                MobileServerSettings.Database.COLUMN_ID + " TEXT PRIMARY KEY, " +
                MobileServerSettings.Database.COLUMN_VALUE + " TEXT)"
    }
}
