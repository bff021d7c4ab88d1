/*
 * Holds an original phrase, two replacement phrases and whether each replacement is required.
 */
package pt.xd.xdmapi.entities

import android.content.Context
import pt.xd.xdmapi.R

class MobileTranslateConfigLang {
    /**
     * The first constructor never sets this, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var originalPhrase: String
    var firstPhrase: String = ""
    var secondPhase: String = ""
    var isFirstPhraseRequired: Boolean = false
    var isSecondPhraseRequired: Boolean = false

    /**
     * Sets only the required flags. Both phrases stay empty, and originalPhrase must be assigned
     * before it is read.
     */
    constructor(firstPhraseRequired: Boolean, secondPhraseRequired: Boolean) {
        this.isFirstPhraseRequired = firstPhraseRequired
        this.isSecondPhraseRequired = secondPhraseRequired
    }

    constructor(cxt: Context, originalPhrase: String, firstPhrase: String, secondPhase: String,
                firstPhraseRequired: Boolean, secondPhraseRequired: Boolean) {
        // An empty original phrase falls back to the localized "table" label
        this.originalPhrase = if (originalPhrase.isEmpty()) cxt.getString(R.string.table) else originalPhrase
        this.firstPhrase = firstPhrase
        this.secondPhase = secondPhase
        this.isFirstPhraseRequired = firstPhraseRequired
        this.isSecondPhraseRequired = secondPhraseRequired
    }
}
