/*
 * Records speech, turns the recognized text into an order action for a table, matches the spoken
 * item names against the offline catalogue, and opens OrderActivity with the result. A tap on the
 * toggle button checks the recording permission and then calls start(). The SpeechRecognizer then
 * sends its callbacks to this activity, ending in onResults or onError, which update the progress
 * bar, the button's alpha and the returned text. onResults parses the best usable alternative and
 * hands it to processAction, which resolves each order's spoken item text to a catalogue id before
 * the intent is sent. The binding, recognizer, intent and data provider are all set in onCreate,
 * so every callback depends on onCreate having run first.
 */
package com.belberen.xdorders.use_cases.voice_control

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
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.VoiceControlDialogBinding
import com.belberen.xdorders.use_cases.order.OrderActivity
import com.belberen.xdorders.utils.Application
import java.util.Locale
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileOrder

/**
 * The activity is its own RecognitionListener, so every recognizer event arrives through the
 * override methods below.
 */
class VoiceControlDialog : Activity(), RecognitionListener {
    private lateinit var speech: SpeechRecognizer
    private lateinit var recognizerIntent: Intent
    private lateinit var binding: VoiceControlDialogBinding
    /**
     * Built in onCreate and used only by processAction to search catalogue items by spoken text.
     */
    lateinit var dataProvider: OfflineDataProvider

    companion object  {
        private const val LOG_TAG = "Dialog_Voice_Control"
        /**
         * The request code sent with the permission request; onRequestPermissionsResult only acts
         * on this value.
         */
        const val PERMISSION_VOICE = 200

        /**
         * Maps a SpeechRecognizer error code to the text that onError shows. Any code not listed,
         * such as one added by a later platform, gets the generic retry message.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VoiceControlDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        dataProvider=OfflineDataProvider(this)
        binding.progressBar1.visibility = View.INVISIBLE
        // One recognizer is created per activity and reused by both start() and stop().
        speech = SpeechRecognizer.createSpeechRecognizer(this)
        speech.setRecognitionListener(this)
        // Asks for European Portuguese, free-form dictation, up to five alternatives and at least
        // two seconds of input. onResults walks every alternative it gets back.
        recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-PT")
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
            this.packageName)
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_RESULTS, 3);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5)
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 2000)

        // Without RECORD_AUDIO the tap only requests the permission. Listening then starts from
        // onRequestPermissionsResult once the user grants it.
        binding.toggleButton.setOnClickListener {
            // Check if has permission to record:
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED)
            {
                // Request permission:
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)){
                    // The rationale toast appears only when the system reports that the user
                    // denied the permission before.
                    Toast.makeText(this, R.string.mayihaveyourpermission , Toast.LENGTH_LONG).show()
                }
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO),
                    PERMISSION_VOICE)
            }
            else
            // has permission to record:
                start()
        }

        // Returning true consumes the long press, so the click listener does not also fire and
        // restart listening.
        binding.toggleButton.setOnLongClickListener {
            stop()
            true
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBeginningOfSpeech() {
        Log.i(LOG_TAG, "onBeginningOfSpeech")
        // start() leaves the bar indeterminate. It becomes determinate while the user speaks.
        binding.progressBar1.isIndeterminate = false
        binding.progressBar1.max = 10
    }

    override fun onBufferReceived(buffer: ByteArray) {
        Log.i(LOG_TAG, "onBufferReceived: $buffer")
    }

    override fun onEndOfSpeech() {
        Log.i(LOG_TAG, "onEndOfSpeech")
        // The bar goes back to indeterminate while the recognizer turns the audio into text. Alpha
        // is reset because onRmsChanged stops driving it.
        binding.progressBar1.isIndeterminate = true
        binding.toggleButton.alpha = 1f
    }

    override fun onError(errorCode: Int) {
        val errorText = getErrorText(errorCode)
        Log.d(LOG_TAG, "FAILED $errorText")
        // Shows the error text in place of any earlier result. The UI is then reset the same way
        // stop() resets it.
        binding.returnedText.text = errorText
        binding.toggleButton.alpha = 1f

        // reset the progress bar
        binding.progressBar1.isIndeterminate = false
        binding.progressBar1.visibility = View.INVISIBLE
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

    /**
     * Each alternative is checked against every keyword in originalPhrase, which is split on '/',
     * ignoring case. The first alternative containing a keyword is parsed. If the parsed table is
     * 0 or less, result goes back to null, so later keywords and alternatives get a turn. Once a
     * result is accepted, every later match is ignored.
     */
    override fun onResults(results: Bundle) {
        Log.i(LOG_TAG, "onResults")
        val matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) ?: return
        // Holds the alternative that was last tried. If no parse succeeds, this is the last
        // alternative that contained a keyword, and it is what gets shown with the error text.
        var string_result = ""
        var result: MobileAction? = null
        for (match in matches){
            // Padding with spaces lets a keyword written with a leading or trailing space still
            // match at the very start or end of the spoken text.
            var current_result = " $match "
            val words = Application.getMobileSettings(this).translateSettings.originalPhrase.split('/')
            for (word in words){
                val lword =word.lowercase(Locale.getDefault())
                if(current_result.lowercase(Locale.getDefault()).contains(lword)){
                    if(result == null)
                        string_result = current_result
                    if(result == null) {
                        result = MobileAction.FromText.parse(current_result, Application.getMobileSettings(this).translateSettings.originalPhrase.lowercase(Locale.getDefault()))
                        // A positive table number is the only test for whether a parse is
                        // accepted. Only then is the employee attached and the items resolved.
                        if(result!!.table>0) {
                            result!!.setEmployeeId(Application.getEmployee())
                            processAction(result!!)
                        }
                        else
                            result = null
                    }
                }
            }
        }
        binding.progressBar1.isIndeterminate = false
        binding.progressBar1.visibility = View.INVISIBLE
        binding.toggleButton.alpha = 1f

        // OrderActivity gets the resolved action and is told to skip its own selection step.
        if(result!=null && result!!.table > 0) {
            val intent = Intent(
                applicationContext, OrderActivity::class.java)
                .putExtra("ACTION", result)
                .putExtra("SKIP_SELECTION", true)
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            binding.returnedText.text = if (string_result!="") string_result else matches[0]
        }
        else{
            // When nothing is accepted, the heard text is shown with a Portuguese message that
            // names the keyword setting in lowercase.
            val resultsError = (if (string_result!="") string_result else matches[0]) + "\n\nNão foi possível encontrar o/a " +
                    Application.getMobileSettings(this).translateSettings.originalPhrase.lowercase(Locale.getDefault()) + ". É possivel que não esteja a dizer a palavra certa!"
            binding.returnedText.text = resultsError
        }
    }
    /**
     * Orders are walked from last to first. Removing an order at i_order, or inserting a child at
     * i_order + 1, therefore never moves an order that has not been visited yet. Orders with no
     * item text or a quantity below 1 are dropped without a search.
     */
    private fun processAction(action: MobileAction){
        var i_order = action.orders!!.size - 1;
        var j_order: Int
        while (i_order>=0) {
            val order = action.orders!![i_order]
            var found = false // initially
            if(order.itemId == null || order.itemId!!.isEmpty() || order.quantity<1)
                action.orders!!.removeAt(i_order)
            else{
                // first try to find a complete item, from the longest prefix down to the shortest:
                j_order = order.itemId!!.count()
                while (-1 < j_order){
                    if (j_order == order.itemId!!.count() || order.itemId!![j_order] == ' ') {
                        val idx = order.itemId!!.substring(0, j_order)
                        val include = order.itemId!!.substring(j_order, order.itemId!!.count()).trim()
                        val option_list = dataProvider.searchItemsImplicit(idx, false)
                        if (option_list.size > 0) {
                            order.itemId = option_list[0].getId()
                            if(include.isNotEmpty()) {
                                val mobileOrder = MobileOrder()
                                mobileOrder.quantity = order.quantity
                                mobileOrder.itemId = null
                                mobileOrder.setAdditionalInfo(include.capitalize())
                                mobileOrder.setParentPosition(i_order)
                                // The child is a MobileOrder with no itemId that carries the
                                // leftover words, with its first letter in uppercase, and it is
                                // placed right after its parent.
                                action.orders!!.add(i_order + 1, mobileOrder)
                            }
                            found = true
                            break
                        }
                    }
                    j_order-=1
                }
                // second try to find by removing "s" at the end of each word:
                if(!found) {
                    j_order = order.itemId!!.count()
                    while (-1 < j_order) {
                        if (j_order == order.itemId!!.count() || order.itemId!![j_order] == ' ') {
                            val idx = order.itemId!!.substring(0, j_order)
                            var pre_idx = ""
                            for (word in idx.split(" ")) {
                                pre_idx += if (word.endsWith("ães")) word.replace(
                                    "ães",
                                    "ão"
                                ) + " " else if (word.endsWith("as")) word.substring(
                                    0,
                                    word.length - 1
                                ) + " " else if (word.endsWith("es")) word.substring(
                                    0,
                                    word.length - 1
                                ) + " " else if (word.endsWith("os")) word.substring(
                                    0,
                                    word.length - 1
                                ) + " " else word + " "
                            }
                            // search this changed item:
                            val _option_list = dataProvider.searchItemsImplicit(pre_idx.trim(), false)
                            if (_option_list.size > 0) {
                                // The extra info is cut from the original spoken text, not from
                                // the singular form.
                                val include = order.itemId!!.substring(j_order, order.itemId!!.count()).trim()
                                order.itemId = _option_list[0].getId()
                                if(include.isNotEmpty()) {
                                    val mobileOrder = MobileOrder()
                                    mobileOrder.quantity = order.quantity
                                    mobileOrder.itemId = null
                                    mobileOrder.setAdditionalInfo(include.capitalize())
                                    mobileOrder.setParentPosition(i_order)
                                    action.orders!!.add(i_order + 1, mobileOrder)
                                }
                                found = true
                                break
                            }
                        }
                        j_order-=1
                    }
                }
                // When neither pass finds an item, the order is dropped.
                if(!found)
                    // remove
                    action.orders!!.removeAt(i_order)
            }
            i_order-=1
        }
        // Each extra-info child directly follows its parent in the final list.
        for ((k, o) in action.orders!!.withIndex())
            // Any removal at a lower index, made after a child was inserted, shifts that child
            // down. This leaves the parent position set during insertion out of date, so every
            // child is pointed again at the element just before it.
            if (o.itemId == null) o.setParentPosition(k - 1)
    }

    override fun onRmsChanged(rmsdB: Float) {
        Log.i(LOG_TAG, "onRmsChanged: $rmsdB")
        // Map the sound level to the button's alpha, between 0.5 and 1
        val alpha = 0.5 + rmsdB / 10 * 0.5
        // For example, rmsdB 4 gives 0.7; -2 gives 0.4, which is raised to 0.5; 12 gives 1.1,
        // which is capped at 1.
        if (0.5<=alpha && alpha<=1)
            binding.toggleButton.alpha = alpha.toFloat()
        else if(alpha<0.5)
            binding.toggleButton.alpha = 0.5f
        else
            binding.toggleButton.alpha = 1f
    }

    /**
     * When no recognition service is available, opens the store page of the search app that
     * provides one. If no store app can handle that intent, the same page opens in the browser.
     */
    private fun start(){
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            Toast.makeText(this, R.string.errorwithvoicerecognition, Toast.LENGTH_LONG).show()
            try {
                // go to market to update the app
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.googlequicksearchbox")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                // no store app: open the store page in the browser
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox"
                        )
                    )
                )
            }

        } else {
            // The dimmed alpha of 0.5 is the starting level that onRmsChanged then raises with the
            // input volume.
            binding.progressBar1.visibility = View.VISIBLE
            binding.progressBar1.isIndeterminate = true
            speech.startListening(recognizerIntent)
            binding.toggleButton.alpha = 0.5f
        }

    }

    private fun stop(){
        binding.progressBar1.isIndeterminate = false
        binding.progressBar1.visibility = View.INVISIBLE
        // Speech captured so far is still recognized, so onResults or onError can still arrive
        // after this call.
        speech.stopListening()
        binding.toggleButton.alpha = 1f
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        // Other request codes are ignored and are not passed to super.
        when(requestCode){
            PERMISSION_VOICE->{
                // A grant starts listening at once, so one tap covers both the permission request
                // and the recording.
                if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // has permission to record:
                    start()
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * The View parameter gives this the signature of a layout onClick handler. It only closes the
     * activity.
     */
    fun finish(v: View){
        finish()
    }
}
