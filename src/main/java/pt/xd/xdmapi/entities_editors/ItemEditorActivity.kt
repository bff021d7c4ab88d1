/*
 * Shows a MobileItem in an edit form and posts an edited copy to the server. onCreate reads the
 * item and an item id from the launching intent, fills the form from the item and wires the save
 * button. On click, a new MobileItem is built from the form values. A progress dialog task then
 * starts on the thread pool, and a send task carries the prepared message on the serial executor.
 */
package pt.xd.xdmapi.entities_editors

import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import pt.xd.xdmapi.ProgressDialogAsyncTask
import pt.xd.xdmapi.R
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.networkmessages.PostMobileItemMessage
import pt.xd.xdmapi.socket_tasks.SendToXDorGCAsyncTask
import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.Enumerator
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.views.ActionBar

/**
 * The activity requires a Serializable MobileItem extra. Without it, the non-null assertion in
 * onCreate throws and the screen never opens.
 */
class ItemEditorActivity : Activity() {

    /*************************************************************************************************
     * CONSTANTS DEFINITION
     */
    companion object {
        /**
         * Extra key for the Int id passed to PostMobileItemMessage. If it is missing, getIntExtra
         * yields 0.
         */
        const val INTENT_PARAMETER_ITEM_ID : String = "itemId"
        /**
         * Extra key for the Serializable MobileItem whose values fill the form and serve as price
         * fallbacks.
         */
        const val INTENT_PARAMETER_ITEM : String = "item"
    }

    /*************************************************************************************************
     * ATTRIBUTES DEFINITION
     */
    private lateinit var originalItem : MobileItem

    /*************************************************************************************************
     * LIFECYCLE HANDLERS
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setLocale(this)

        setContentView(R.layout.item_editor_activity)

        /* Get the application reference */
        val context = applicationContext as Application

        /* Get the UI controls */
        val idValue : EditText = findViewById(R.id.idValue)
        val nameValue : EditText = findViewById(R.id.nameValue)
        val shortNameValue : EditText = findViewById(R.id.shortNameValue)
        val retailPriceValue1 : EditText = findViewById(R.id.PVP1Value)
        val retailPriceValue2 : EditText = findViewById(R.id.PVP2Value)
        val retailPriceValue3 : EditText = findViewById(R.id.PVP3Value)
        val retailPriceValue4 : EditText = findViewById(R.id.PVP4Value)
        val retailPriceValue5 : EditText = findViewById(R.id.PVP5Value)
        val askPriceCheckbox : CheckBox = findViewById(R.id.isAskPrice)

        /* Button save */
        val saveButton : LinearLayout = findViewById(R.id.button1)

        /* gets the activity ActionBar and configures it */
        val actionBar : ActionBar = findViewById(R.id.actionBar2)

        /* get the intent parameters */
        val itemId = intent.getIntExtra(INTENT_PARAMETER_ITEM_ID, 0)
        // The cast result is asserted non-null, so a missing or null extra ends onCreate with a
        // NullPointerException.
        originalItem = (intent.getSerializableExtra(INTENT_PARAMETER_ITEM) as MobileItem?)!!

        /* set the actionbar title from the item name */
        actionBar.title.text = originalItem.name

        /* sets the original values on the form */
        idValue.setText(originalItem.id)
        // Null names or short names leave the field at its layout default instead of passing null
        // to setText.
        if (originalItem.name != null) {  nameValue.setText(originalItem.name) }
        if (originalItem.shortName != null) { shortNameValue.setText(originalItem.shortName) }
        // Prices are shown through Double.toString, so a price of 5 appears as "5.0", which parses
        // back unchanged on save.
        retailPriceValue1.setText(originalItem.retailPrice1.toString())
        retailPriceValue2.setText(originalItem.retailPrice2.toString())
        retailPriceValue3.setText(originalItem.retailPrice3.toString())
        retailPriceValue4.setText(originalItem.retailPrice4.toString())
        retailPriceValue5.setText(originalItem.retailPrice5.toString())
        askPriceCheckbox.isChecked = originalItem.askPrice

        /* saves the edited data to the server */
        saveButton.setOnClickListener {
            /* builds the mobile item object from the activity */
            val editedItem = MobileItem()
            // The id always comes from the original item, so text typed into the id field is never
            // sent.
            editedItem.id = originalItem.id
            editedItem.askPrice = askPriceCheckbox.isChecked
            // Text fields always produce a String, so an emptied field sends "" rather than
            // keeping the original value.
            editedItem.shortName = shortNameValue.text.toString()
            editedItem.name = nameValue.text.toString()

            /* check for the prices */
            try { editedItem.retailPrice1 = retailPriceValue1.text.toString().toDouble() } catch (e : Exception) { e.printStackTrace(); editedItem.retailPrice1 = originalItem.retailPrice1 }
            // Each price parses on its own. For example, "3,50" or "" throws, and only that price
            // falls back to the original value, while the others keep their edits.
            try { editedItem.retailPrice2 = retailPriceValue2.text.toString().toDouble() } catch (e : Exception) { e.printStackTrace(); editedItem.retailPrice2 = originalItem.retailPrice2 }
            try { editedItem.retailPrice3 = retailPriceValue3.text.toString().toDouble() } catch (e : Exception) { e.printStackTrace(); editedItem.retailPrice3 = originalItem.retailPrice3 }
            try { editedItem.retailPrice4 = retailPriceValue4.text.toString().toDouble() } catch (e : Exception) { e.printStackTrace(); editedItem.retailPrice4 = originalItem.retailPrice4 }
            try { editedItem.retailPrice5 = retailPriceValue5.text.toString().toDouble() } catch (e : Exception) { e.printStackTrace(); editedItem.retailPrice5 = originalItem.retailPrice5 }

            /* executes the async task */
            val asyncTask = ProgressDialogAsyncTask(this, Enumerator.ProgressDialogType.SIMPLE)
            // The message uses the intent id, not editedItem.id, and the token held by the
            // Application object at click time.
            val message = (PostMobileItemMessage(editedItem, itemId, context.token)).makeDeliverable()
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            // On the serial executor, repeated save clicks queue their sends one after another
            // instead of running them concurrently.
            SendToXDorGCAsyncTask(this, asyncTask, getString(R.string.updatedsuccesfully), 1).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage)
        }
    }

    /*************************************************************************************************
     * UI HANDLERS
     */
    fun finish(v : View) { finish() }
}
