/*
 * Runs a voice dialog that turns a spoken table order into an order screen. Tapping the toggle
 * view checks the microphone permission and then starts a SpeechRecognizer set up for Portuguese
 * free-form speech, and a long press stops it. Callbacks from the recognizer drive a progress bar
 * and the toggle's transparency. When results arrive, onResults picks the first transcript that
 * contains a configured keyword and parses it into a MobileAction. If that action names a table,
 * processAction matches each order line's spoken text against the offline item data, and the
 * activity then opens Activity_Orders with the action; otherwise it shows the transcript with a
 * hint.
 */
package com.belberen.xdorders

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileOrder

/**
 * The activity is its own RecognitionListener, so all speech callbacks arrive on this instance;
 * speech, recognizerIntent and dataProvider are set in onCreate, and start, stop and onResults
 * depend on them.
 */
class Dialog_Voice_Control : Activity(), RecognitionListener {
    private val LOG_TAG = "Dialog_Voice_Control"
    lateinit var speech: SpeechRecognizer
    lateinit var recognizerIntent: Intent
    /**
     * processAction uses this to look up item names spoken by the user.
     */
    lateinit var dataProvider:OfflineDataProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_voice_control)

        dataProvider = OfflineDataProvider(this)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar1)
        progressBar.visibility = View.INVISIBLE

        // Registering this activity as listener is what routes onResults, onError and the other
        // callbacks below to this class.
        speech = SpeechRecognizer.createSpeechRecognizer(this)
        speech.setRecognitionListener(this)
        recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        // The Portuguese (Portugal) language tag matches the Portuguese hint text in onResults and
        // the Portuguese plural endings stripped in processAction.
        recognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE,
            "pt-PT"
        )
        recognizerIntent.putExtra(
            RecognizerIntent.EXTRA_CALLING_PACKAGE,
            this.getPackageName()
        )
        recognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        recognizerIntent.putExtra(
            RecognizerIntent.EXTRA_RESULTS,
            3
        )
        // Up to five candidate transcripts come back; onResults walks them in the order given, so
        // an earlier matching candidate takes precedence.
        recognizerIntent.putExtra(
            RecognizerIntent.EXTRA_MAX_RESULTS,
            5
        )
        recognizerIntent.putExtra(
            RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS,
            2000
        )

        val linearLayout = findViewById<LinearLayout>(R.id.toggleButton)

        linearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Without RECORD_AUDIO, the tap either shows a toast, when a rationale is due, or
                // asks for the permission. The answer comes back through
                // onRequestPermissionsResult under PERMISSION_VOICE. In the rationale branch no
                // request is made, so the tap only shows the toast.
                if (ContextCompat.checkSelfPermission(
                        this@Dialog_Voice_Control,
                        Manifest.permission.RECORD_AUDIO
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this@Dialog_Voice_Control,
                            Manifest.permission.RECORD_AUDIO
                        )
                    ) {

                        // Show an explanation to the user
                        Toast.makeText(
                            this@Dialog_Voice_Control,
                            R.string.mayihaveyourpermission,
                            Toast.LENGTH_LONG
                        ).show()

                    } else {

                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(
                            this@Dialog_Voice_Control,
                            arrayOf(Manifest.permission.RECORD_AUDIO),
                            PERMISSION_VOICE
                        )

                    }
                } else {
                    start()
                }
            }
        })

        // This is the same toggle view; returning true from the long press consumes it, so the
        // plain click listener above does not also start listening.
        val linearLayout2 = findViewById<View>(R.id.toggleButton)
        linearLayout2.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                stop()
                return true
            }
        })
    }

    public override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Once speech begins, the bar switches to determinate with a max of 10; no progress value is
     * set here.
     */
    override fun onBeginningOfSpeech() {
        Log.i(LOG_TAG, "onBeginningOfSpeech")
        val progressBar = findViewById<ProgressBar>(R.id.progressBar1)
        progressBar.isIndeterminate = false
        progressBar.max = 10
    }

    override fun onBufferReceived(buffer: ByteArray) {
        Log.i(LOG_TAG, "onBufferReceived: $buffer")
    }

    /**
     * The bar goes back to indeterminate while the audio is processed, and full opacity is
     * restored after onRmsChanged lowered it.
     */
    override fun onEndOfSpeech() {
        Log.i(LOG_TAG, "onEndOfSpeech")
        val progressBar = findViewById<ProgressBar>(R.id.progressBar1)
        progressBar.isIndeterminate = true
        val linearLayout = findViewById<View>(R.id.toggleButton)
        linearLayout.alpha = 1f
    }

    /**
     * Resets the UI the way stop does but does not call stopListening, and shows the getErrorText
     * message in returnedText.
     */
    override fun onError(errorCode: Int) {
        val errorMessage: String = getErrorText(errorCode)
        Log.d(LOG_TAG, "FAILED $errorMessage")

        val s = findViewById<View>(R.id.returnedText) as TextView
        s.text = errorMessage

        val linearLayout = findViewById<View>(R.id.toggleButton)
        linearLayout.alpha = 1f

        val progressBar = findViewById<ProgressBar>(R.id.progressBar1)
        progressBar.isIndeterminate = false
        val progressBar2 = findViewById<ProgressBar>(R.id.progressBar1)
        progressBar2.visibility = View.INVISIBLE
    }

    override fun onEvent(eventType: Int, params: Bundle) {
        Log.i(LOG_TAG, "onEvent")
    }

    override fun onPartialResults(partialResults: Bundle) {
        Log.i(LOG_TAG, "onPartialResults")
    }

    override fun onReadyForSpeech(params: Bundle) {
        Log.i(LOG_TAG, "onReadyForSpeech")
    }

    override fun onResults(results: Bundle) {
        Log.i(LOG_TAG, "onResults")
        var result = ""
        var action: MobileAction? = null
        // The non-null assertion throws if the bundle carries no recognition list.
        val list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)!!
        for (r in list) {
            // Padding with spaces lets a keyword that is written with surrounding spaces also
            // match the first or last word of a transcript.
            val res = " $r "

            var hasAction = false
            // originalPhrase holds keywords separated by '/'. A result counts only if, both
            // lowercased, it contains one of them.
            for (keyword in Application.getMobileSettings(this).translateSettings.originalPhrase.split('/')) {
                if (res.toLowerCase().contains(keyword.toLowerCase())) {
                    hasAction = true
                    break
                }
            }

            // result is overwritten for each matching candidate until one parses into an action.
            // Example: if A matches but parses with table 0 and B matches with table 5, result
            // becomes A, then B, and later candidates are ignored.
            if (hasAction) {
                if (action == null) {
                    result = res
                }

                if (action == null) {
                    action = MobileAction.FromText.Parse(
                        res,
                        Application.getMobileSettings(this).translateSettings.originalPhrase.toLowerCase()
                    )

                    // A table above 0 is the sign that parsing succeeded; only then is the
                    // employee attached and the items resolved, otherwise action goes back to null
                    // so the next candidate can try.
                    if (action.table > 0) {
                        action.employeeId = Application.getEmployee()

                        processAction(action)
                    } else action = null
                }
            }
        }

        val progressBar = findViewById<ProgressBar>(R.id.progressBar1)
        progressBar.isIndeterminate = false
        val progressBar2 = findViewById<ProgressBar>(R.id.progressBar1)
        progressBar2.visibility = View.INVISIBLE

        val linearLayout = findViewById<View>(R.id.toggleButton)
        linearLayout.alpha = 1f

        // The transcript shown is the one that produced the action, falling back to the top
        // candidate.
        if (action != null && action.table > 0) {
            val text = Intent(applicationContext, Activity_Orders::class.java)
                .putExtra(Activity_List_Orders.PARAMETER_ACTION, action)
                .putExtra(Activity_Orders.PARAMETER_SKIP_SELECTION, true)
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

            startActivity(text)

            val s = findViewById<View>(R.id.returnedText) as TextView
            s.text = if (result.isEmpty()) list[0] else result

        } else {

            // With no usable action, the top candidate is shown followed by a Portuguese hint that
            // names the configured keyword phrase.
            if (result.isEmpty())
                result = list[0]

            result += "\n\nNão foi possível encontrar o/a ${Application.getMobileSettings(this).translateSettings.originalPhrase.toLowerCase()}. É possivel que não esteja a dizer a palavra certa!"

            val s = findViewById<View>(R.id.returnedText) as TextView
            s.text = result
        }
    }

    /**
     * Walks the order lines from last to first, so the removeAt and add(index + 1) calls only
     * touch positions that have already been handled and the loop index stays valid.
     */
    fun processAction(action: MobileAction){

        for(index in (action.orders!!.size - 1) downTo 0) {
            val curOrder = action.orders!![index]

            // Lines with no item text or a quantity below 1 are dropped before any lookup.
            if(curOrder.itemId == null || curOrder.itemId!!.isEmpty() || curOrder.quantity < 1){
                action.orders!!.removeAt(index)
                continue
            }

            var found = false
            // try ever shorter prefixes cut at spaces; the remainder becomes additional info
            for (i in (curOrder.itemId!!.length) downTo 0) {
                if (i == curOrder.itemId!!.length || curOrder.itemId!![i] == ' ') {

                    var itemName = curOrder.itemId!!.substring(0, i)
                    val extraName = curOrder.itemId!!.substring(i, curOrder.itemId!!.length).trim()

                    // Only the first returned item, items[0], is used.
                    val items = dataProvider.searchItemsImplicit(itemName, false)

                    if (items.size != 0) {
                        found = true

                        curOrder.itemId = items[0].id

                        if(extraName.isNotEmpty()) {
                            val extra = MobileOrder()
                            extra.quantity = curOrder.quantity
                            extra.itemId = null
                            extra.additionalInfo = extraName.capitalize()
                            extra.parentPosition = index
                            action.orders!!.add(index + 1, extra)
                        }

                        break
                    }
                }
            }

            // The second pass turns each word of the prefix into a singular guess, changing "ães"
            // to "ão" and dropping the final s of "as", "es" and "os", so "tostas mistas" is
            // looked up as "tosta mista". Unlike the first pass, the words cut off at the end are
            // dropped and not kept as extra info.
            if(!found) {
                // retry the prefixes with plural word endings reduced to singular
                for (i in (curOrder.itemId!!.length) downTo 0) {
                    if (i == curOrder.itemId!!.length || curOrder.itemId!![i] == ' ') {
                        var itemName = curOrder.itemId!!.substring(0, i)

                        var fixedName = ""

                        itemName.split(" ").forEach {
                            fixedName += when {
                                it.endsWith("ães") -> it.replace("ães", "ão") + " "
                                it.endsWith("as") -> it.substring(0, it.length - 1) + " "
                                it.endsWith("es") -> it.substring(0, it.length - 1) + " "
                                it.endsWith("os") -> it.substring(0, it.length - 1) + " "
                                else -> "$it "
                            }
                        }

                        fixedName = fixedName.trim()

                        var items = dataProvider.searchItemsImplicit(fixedName, false)

                        if (items.size != 0) {
                            found = true
                            curOrder.itemId = items[0].id
                            break
                        }
                    }
                }
            }

            // Lines that match no item in either pass are removed.
            if(!found) action.orders!!.removeAt(index)
        }
        // Removals shift the lines, so each extra line is pointed again at the line before it.
        for ((k, o) in action.orders!!.withIndex())
            if (o.itemId == null) o.parentPosition = k - 1
    }

    /**
     * Maps the input level to the toggle's opacity, clamped to between 0.5 and 1. Example: rmsdB 4
     * gives 0.4 × 0.5 + 0.5 = 0.7; -2 gives 0.4, which becomes 0.5; 12 gives 1.1, which becomes 1.
     */
    override fun onRmsChanged(rmsdB: Float) {
        Log.i(LOG_TAG, "onRmsChanged: $rmsdB")

        val db = rmsdB / 10

        val scaledb = (db * 0.5 + 0.5).toFloat()

        if (scaledb <= 1 && scaledb >= 0.5) {
            val linearLayout = findViewById<LinearLayout>(R.id.toggleButton)
            linearLayout.alpha = scaledb
        } else {
            if (scaledb < 0.5) {
                val linearLayout = findViewById<LinearLayout>(R.id.toggleButton)
                linearLayout.alpha = 0.5f
            } else {
                val linearLayout = findViewById<LinearLayout>(R.id.toggleButton)
                linearLayout.alpha = 1f
            }
        }
    }

    /**
     * If the device has no recognition service, the user is sent to a store listing, first through
     * the market: URI and, if no app handles that, through the web URL; no listening starts in
     * that case.
     */
    private fun start(
    ) {
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            Toast.makeText(this, R.string.errorwithvoicerecognition, Toast.LENGTH_LONG)
                .show()

            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox"
                        )
                    )
                )
            }

            return
        }
        // The bar stays indeterminate and the toggle at half opacity until onBeginningOfSpeech,
        // onRmsChanged or the result and error callbacks change them.
        val progressBar2 = findViewById<ProgressBar>(R.id.progressBar1)
        progressBar2.visibility = View.VISIBLE
        val progressBar = findViewById<ProgressBar>(R.id.progressBar1)
        progressBar.isIndeterminate = true

        speech.startListening(recognizerIntent)
        val linearLayout = findViewById<View>(R.id.toggleButton)
        linearLayout.alpha = 0.5f
    }

    private fun stop() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar1)
        progressBar.isIndeterminate = false
        val progressBar2 = findViewById<ProgressBar>(R.id.progressBar1)
        progressBar2.visibility = View.INVISIBLE
        // stopListening ends audio capture; speech captured so far can still be delivered through
        // onResults or onError.
        speech.stopListening()

        val linearLayout = findViewById<View>(R.id.toggleButton)
        linearLayout.alpha = 1f
    }

    // Callback for the result from requesting permissions.
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the voice request is handled; a grant starts listening at once, while a denial or a
        // cancelled request with empty arrays does nothing.
        if (requestCode == PERMISSION_VOICE) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.size > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                // permission was granted, start listening
                start()

            }

            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    /**
     * The View parameter gives this method the signature that a layout onClick attribute needs.
     */
    fun finish(v: View) {
        finish()
    }

    companion object {
        /**
         * The same request code is sent with requestPermissions and checked in
         * onRequestPermissionsResult, so the two must match.
         */
        var PERMISSION_VOICE = 200
            private set

        /**
         * Turns SpeechRecognizer error codes into English text for returnedText; any code not
         * listed gets a generic "try again" message.
         */
        fun getErrorText(errorCode: Int): String {

            return when (errorCode) {

                SpeechRecognizer.ERROR_AUDIO -> "Audio recording error"
                SpeechRecognizer.ERROR_CLIENT -> "Client side error"
                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Insufficient permissions"
                SpeechRecognizer.ERROR_NETWORK -> "Network error"
                SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network timeout"
                SpeechRecognizer.ERROR_NO_MATCH -> "No match"
                SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "RecognitionService busy"
                SpeechRecognizer.ERROR_SERVER -> "error from server"
                SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "No speech input"
                else -> "Didn't understand, please try again."
            }
        }
    }
}
