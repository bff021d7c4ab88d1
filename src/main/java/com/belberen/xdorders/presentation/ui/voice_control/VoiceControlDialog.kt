/*
 * Lets the user speak an order and opens it in OrderActivity. A tap on the toggle button checks
 * the microphone permission, then start() begins listening through SpeechRecognizer, and the
 * recognizer callbacks drive the progress bar and the button's transparency. onResults looks for a
 * configured keyword phrase in the transcriptions, parses the first usable one into a
 * MobileAction, and passes it through processAction, which resolves spoken item names against
 * OfflineDataProvider. onCreate must run first, because it sets up the binding, the recognizer,
 * the reusable recognizer intent and the data provider that every later call uses.
 */
package com.belberen.xdorders.presentation.ui.voice_control

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.VoiceControlDialogBinding
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Utils
import com.belberen.xdorders.presentation.ui.order.OrderActivity
import com.belberen.xdorders.ui.feedback_message.FeedbackMessageDialog

import java.util.Locale

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.utils.Enumerator

class VoiceControlDialog : Activity(), RecognitionListener  {

    private lateinit var binding: VoiceControlDialogBinding

    private lateinit var speech: SpeechRecognizer
    private lateinit var recognizerIntent: Intent
    /**
     * Created in onCreate; processAction uses it to look up every spoken item name.
     */
    lateinit var dataProvider: OfflineDataProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VoiceControlDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        dataProvider = OfflineDataProvider(this)

        binding.progressBar1.setVisibility(View.INVISIBLE)

        // The recognizer and recognizerIntent are built once here and reused by every start(), so
        // changes to language or result count belong in this block.
        speech = SpeechRecognizer.createSpeechRecognizer(this)
        speech.setRecognitionListener(this)
        recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-PT")
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.packageName)
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_RESULTS, 3)
        // Asks the recognizer for up to five candidate transcriptions; onResults tries each one in
        // turn.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5)
        // Asks the recognizer to record at least 2000 ms of speech input.
        recognizerIntent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 2000)


        binding.toggleButton.setOnClickListener {
            // Without RECORD_AUDIO, both branches ask for it under PERMISSION_VOICE, and listening
            // starts only later from onRequestPermissionsResult. The rationale branch also shows a
            // toast first.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(this, R.string.mayihaveyourpermission, Toast.LENGTH_LONG).show()
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_VOICE)
                }
                else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_VOICE)
                }
            }
            else {
                start()
            }
        }

        // A long press ends capture early. Returning true consumes the event, so a normal click is
        // not also triggered.
        binding.toggleButton.setOnLongClickListener {
            stop()
            return@setOnLongClickListener true
        }
    }

    override fun onResume() {
        super.onResume()

    }

    //Voice Control
    override fun onBeginningOfSpeech() {
        Log.i(LOG_TAG, "onBeginningOfSpeech")
        binding.progressBar1.setIndeterminate(false)
        binding.progressBar1.setMax(10)
    }

    override fun onBufferReceived(buffer: ByteArray) {
        Log.i(LOG_TAG, "onBufferReceived: $buffer")
    }

    override fun onEndOfSpeech() {
        Log.i(LOG_TAG, "onEndOfSpeech")
        // While the recognizer works on the captured audio, the bar is indeterminate again and the
        // button returns to full opacity.
        binding.progressBar1.setIndeterminate(true)
        binding.toggleButton.setAlpha(1f)
    }

    override fun onError(errorCode: Int) {
        // The readable error text replaces the transcript area, and the UI returns to its idle
        // state: opaque button, hidden bar.
        val errorMessage = getErrorText(errorCode)
        Log.d(LOG_TAG, "FAILED $errorMessage")
        binding.returnedText.setText(errorMessage)

        binding.toggleButton.setAlpha(1f)
        binding.progressBar1.setIndeterminate(false)
        binding.progressBar1.setVisibility(View.INVISIBLE)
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

    companion object {

        /**
         * Request code that onRequestPermissionsResult matches to know the microphone request has
         * come back.
         */
        const val PERMISSION_VOICE = 200
        private const val LOG_TAG = "Dialog_Voice_Control"

        /**
         * Any code not listed, including codes from newer platform versions, falls through to the
         * generic retry message.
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

    override fun onResults(results: Bundle) {
        Log.i(LOG_TAG, "onResults")

        var result_string = ""
        // Holds the candidate transcriptions, best first. With no such list in the bundle the
        // method returns at once.
        val matches: ArrayList<*>? = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        matches ?: return


        var mobileAction: MobileAction? = null
        for (result in matches){
            // Padding with spaces keeps a keyword at the very start or end of the utterance
            // matchable when the keyword itself has surrounding spaces.
            var newString = " $result "
            val mobileSettings = Application.getMobileSettings(this)
            // Several keyword spellings may be configured, separated by '/'. A candidate qualifies
            // if it contains any of them, ignoring case.
            val keywords = mobileSettings.translateSettings.originalPhrase.split('/')
            keywords.forEach {
                if (newString.lowercase(Locale.getDefault()).contains(it.lowercase(Locale.getDefault()))) {

                    // result_string follows each qualifying candidate until one parses into an
                    // action. So it ends up holding the successful text, or the last qualifying
                    // candidate if none parsed.
                    if (mobileAction == null)
                        result_string = newString

                    if (mobileAction == null) {
                        val mobileSettings = Application.getMobileSettings(this)
                        mobileAction = MobileAction.FromText.parse(newString, mobileSettings.translateSettings.originalPhrase.lowercase(Locale.getDefault()))
                        // A table number above zero marks a usable parse. Anything else resets
                        // mobileAction to null, so later keywords and candidates are still tried.
                        if (mobileAction!!.table > 0) {
                            mobileAction!!.employeeId = Application.employee
                            processAction(mobileAction!!)
                        }
                        else
                            mobileAction = null
                    }
                }
            }
        }

        binding.progressBar1.setIndeterminate(false)
        binding.progressBar1.setVisibility(View.INVISIBLE)
        binding.toggleButton.setAlpha(1f)

        if (mobileAction != null && mobileAction!!.table > 0) {
            // The resolved action goes to OrderActivity with SKIP_SELECTION set, and the
            // transition has no animation.
            val intent = Intent(applicationContext, OrderActivity::class.java).putExtra("ACTION",  mobileAction!!).putExtra("SKIP_SELECTION", true).setFlags(
                Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)

            if (result_string.isEmpty())
                binding.returnedText.setText(matches[0].toString())
            else
                binding.returnedText.setText(result_string)
        }
        else {
            // With no qualifying candidate, the top transcription is shown together with a message
            // naming the configured keyword phrase.
            if (result_string.isEmpty())
                result_string = matches[0] as String

            val mobileSettings = Application.getMobileSettings(this)
            val keyword = mobileSettings.translateSettings.originalPhrase.lowercase(Locale.getDefault())
            result_string = "$result_string\n\nNão foi possível encontrar o/a $keyword. É possivel que não esteja a dizer a palavra certa!"

            binding.returnedText.setText(result_string)
        }


    }

    // Resolves each spoken item name to a catalogue item, dropping orders that cannot be matched
    private fun processAction(mobileAction: MobileAction) {
        // mOrders is the same list as mobileAction.orders, so removals and note insertions below
        // change the action that is later passed to OrderActivity.
        val mOrders = mobileAction.orders!!

        // A note order records the position of its item and goes right after it, at idx + 1,
        // which the reverse walk has already passed.
        fun addNote(idx: Int, order: MobileOrder, additionalInfo: String) {
            // Leftover words that are blank produce no note. Otherwise the note copies the item's
            // quantity and has a null itemId, which is how it is told apart from item orders.
            if (additionalInfo.isEmpty()) return
            val newOrder = MobileOrder()
            newOrder.quantity = order.quantity
            newOrder.itemId = null
            newOrder.additionalInfo = additionalInfo.capitalize()
            newOrder.parentPosition = idx
            mobileAction.orders!!.add(idx + 1, newOrder)
        }

        // Walking from the end means removing at idx or inserting at idx + 1 never shifts an index
        // still to be visited.
        for (idx in mOrders.indices.reversed()) {
            val order = mobileAction.orders!![idx]
            // Before resolution, itemId holds the spoken item text. Empty text or a quantity below
            // 1 drops the order.
            if (order.itemId == null || order.itemId!!.isEmpty() || order.quantity < 1) {
                mobileAction.orders!!.removeAt(idx)
                continue
            }

            // Try ever shorter word prefixes; the leftover words become a note order
            var found = false
            var length = order.itemId!!.length
            // Only the full length and positions holding a space are tried. For example, "cola
            // large" first searches "cola large", then "cola" with the note "large". The first hit
            // wins.
            while (length > -1) {
                if (length == order.itemId!!.length || order.itemId!![length] == ' ') {

                    val searchName = order.itemId!!.substring(0, length)
                    val additionalInfo = order.itemId!!.substring(length, order.itemId!!.length).trim()

                    val items = dataProvider.searchItemsImplicit(searchName, false)
                    if (items.isNotEmpty()) {
                        found = true
                        order.itemId = items[0].id
                        addNote(idx, order, additionalInfo)
                        break
                    }
                }
                length--
            }
            // Retry with plural words turned into singular
            if (!found) {
                var length = order.itemId!!.length
                while (length >= 0) {
                    if (length == order.itemId!!.length || order.itemId!![length] == ' ') {
                        val searchName = order.itemId!!.substring(0, length)
                        // Each word of the prefix is made singular on its own. For example, "pães"
                        // becomes "pão", "tostas" becomes "tosta" and "bolos" becomes "bolo". The
                        // words are rejoined with spaces and trimmed before the search.
                        val newSearchName = searchName.split(" ").joinToString("") {
                            if (it.endsWith("ães"))
                                it.replace("ães", "ão") + " "
                            else if (it.endsWith("as"))
                                it.substring(0,it.length - 1) + " "
                            else if (it.endsWith("es"))
                                it.substring(0,it.length - 1) + " "
                            else if (it.endsWith("os"))
                                it.substring(0,it.length - 1) + " "
                            else
                                "$it "
                        }

                        val items = dataProvider.searchItemsImplicit(newSearchName.trim(), false)
                        if (items.isNotEmpty()) {
                            found = true
                            // The note text comes from the original spoken words, not from the
                            // singular form that was searched.
                            val additionalInfo = order.itemId!!.substring(length, order.itemId!!.length).trim()
                            order.itemId = items[0].id
                            addNote(idx, order, additionalInfo)
                            break
                        }
                    }
                    length--
                }

            }
            // An order whose name matches nothing in either pass is removed from the action.
            if (!found) {
                mobileAction.orders!!.removeAt(idx)
            }
        }
        // Only note orders are left without an itemId, and each one sits right after its item.
        mobileAction.orders!!.forEachIndexed { i, o -> if (o.itemId == null) o.parentPosition = i - 1 }
    }

    override fun onRmsChanged(rmsdB: Float) {
        Log.i(LOG_TAG, "onRmsChanged: $rmsdB")

        // Opacity is 0.5 + 0.05 × rmsdB, kept within 0.5 to 1. For example, 4 dB gives 0.7, 12 dB
        // gives 1.1 and is capped at 1.0, and −2 dB gives 0.4 and is raised to 0.5.
        var norm = rmsdB / 10
        val alpha = ((0.5) + (0.5 * norm)).toFloat()
        if (0.5 <= alpha && alpha <= 1.0)
            binding.toggleButton.setAlpha(alpha)
        else if (alpha < 0.5)
            binding.toggleButton.setAlpha(0.5f)
        else
            binding.toggleButton.setAlpha(1.0f)
    }

    private fun start() {
        // When recognition is available, the bar shows indeterminate progress and the button drops
        // to half opacity until speech callbacks change it.
        if(SpeechRecognizer.isRecognitionAvailable(this)) {
            binding.progressBar1.setVisibility(View.VISIBLE)
            binding.progressBar1.setIndeterminate(true)

            speech.startListening(recognizerIntent)
            binding.toggleButton.setAlpha(0.5f)
        }
        else {
            // When no recognition service is installed, the message form depends on
            // Utils.isOriginalVariant(). Only the second form also offers the Google search app in
            // the store.
            if (!Utils.isOriginalVariant()) {
                FeedbackMessageDialog(
                    Enumerator.MessageType.WARNING,
                    getString(pt.xd.xdmapi.R.string.warning),
                    getString(R.string.voice_recognition_error_message),
                    this
                ).showFeedbackMessageDialog()
            }
            else {
                Toast.makeText(
                    this,
                    R.string.voice_recognition_error_message,
                    Toast.LENGTH_LONG
                ).show()
                try {
                    val appPackageName = "com.google.android.googlequicksearchbox"
                    startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    // If nothing handles the market: scheme, the same store page opens as a web
                    // address instead.
                    startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")
                        ))
                }
            }
        }
    }

    private fun stop() {
        binding.progressBar1.setIndeterminate(false)
        binding.progressBar1.setVisibility(View.INVISIBLE)
        // Stops audio capture. Speech captured so far can still arrive through onResults or
        // onError.
        speech.stopListening()
        binding.toggleButton.setAlpha(1f)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_VOICE -> {
                // Listening starts only if the single requested permission came back granted. A
                // denial leaves the dialog idle with no message.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    start()
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Takes a View so it matches the signature of a click handler. It only closes the activity.
     */
    fun finish(v: View) {
        finish()
    }
}
