/*
 * Lets a user edit one item's names, five retail prices and ask-price flag, then sends the changes
 * to the server. onCreate reads the item and the user id from the launching intent, fills the form
 * from the item and wires the save button. On click the form is copied into a new MobileItem and
 * wrapped with the user id and app token in a PostMobileItemMessage. It is then sent on a
 * background task while a progress dialog runs.
 */
package pt.xd.xdmapi

import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.networkmessages.PostMobileItemMessage
import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.views.ActionBar

class Activity_Item_Editor : Activity() {

    /**
     * Item from the intent; it supplies the id, the first form values and the fallback prices used
     * when parsing fails.
     */
    private var originalItem: MobileItem? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.SetLocale(this)
        setContentView(R.layout.activity_item_editor)
        val app = applicationContext as Application
        val itemId = findViewById<EditText>(R.id.idValue) as EditText
        val itemName = findViewById<EditText>(R.id.nameValue) as EditText
        val itemShortName = findViewById<EditText>(R.id.shortNameValue) as EditText
        val itemPVP1 = findViewById<EditText>(R.id.PVP1Value) as EditText
        val itemPVP2 = findViewById<EditText>(R.id.PVP2Value) as EditText
        val itemPVP3 = findViewById<EditText>(R.id.PVP3Value) as EditText
        val itemPVP4 = findViewById<EditText>(R.id.PVP4Value) as EditText
        val itemPVP5 = findViewById<EditText>(R.id.PVP5Value) as EditText
        val isAskPrice = findViewById<CheckBox>(R.id.isAskPrice) as CheckBox
        val button = findViewById<LinearLayout>(R.id.button1) as LinearLayout
        val topbar = findViewById<ActionBar>(R.id.actionBar2) as ActionBar
        // The user id is 0 when the 'userId' extra is absent; the 'item' extra must hold a
        // MobileItem, because the cast below has no null case.
        val userId = intent.getIntExtra("userId", 0)
        originalItem = intent.getSerializableExtra("item") as MobileItem
        val title = topbar.getTitle() as TextView
        title.setText(originalItem!!.name)
        itemId.setText(originalItem!!.id)
        // Name and short name are written only when present, so a null leaves what the layout
        // already shows in those fields.
        if (originalItem!!.name != null)
            itemName.setText(originalItem!!.name)
        if (originalItem!!.shortName != null)
            itemShortName.setText(originalItem!!.shortName)
        itemPVP1.setText(originalItem!!.retailPrice1.toString())
        itemPVP2.setText(originalItem!!.retailPrice2.toString())
        itemPVP3.setText(originalItem!!.retailPrice3.toString())
        itemPVP4.setText(originalItem!!.retailPrice4.toString())
        itemPVP5.setText(originalItem!!.retailPrice5.toString())
        isAskPrice.setChecked(originalItem!!.askPrice)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A fresh item is built rather than changing originalItem, so it carries only the
                // id, ask-price flag, names and five prices; every other field keeps the value a
                // new MobileItem starts with.
                val updItem = MobileItem()
                updItem.id = originalItem!!.id
                updItem.askPrice = isAskPrice.isChecked()
                // Names are taken as typed, so an empty field sends an empty string, not the
                // original name.
                updItem.shortName = itemShortName.text.toString()
                updItem.name = itemName.text.toString()
                // A price field that fails to parse keeps that price at the original item's value,
                // and the save still goes ahead.
                try {
                    updItem.retailPrice1 = itemPVP1.text.toString().toDouble()
                } catch (e: Exception) {
                    e.printStackTrace()
                    updItem.retailPrice1 = originalItem!!.retailPrice1
                }

                try {
                    updItem.retailPrice2 = itemPVP2.text.toString().toDouble()
                } catch (e: Exception) {
                    e.printStackTrace()
                    updItem.retailPrice2 = originalItem!!.retailPrice2
                }

                try {
                    updItem.retailPrice3 = itemPVP3.text.toString().toDouble()
                } catch (e: Exception) {
                    e.printStackTrace()
                    updItem.retailPrice3 = originalItem!!.retailPrice3
                }

                try {
                    updItem.retailPrice4 = itemPVP4.text.toString().toDouble()
                } catch (e: Exception) {
                    e.printStackTrace()
                    updItem.retailPrice4 = originalItem!!.retailPrice4
                }

                try {
                    updItem.retailPrice5 = itemPVP5.text.toString().toDouble()
                } catch (e: Exception) {
                    e.printStackTrace()
                    updItem.retailPrice5 = originalItem!!.retailPrice5
                }

                // The progress dialog runs on the thread pool so it is not queued behind the send
                // task, which runs on the serial executor.
                val dialpg = ProgressDialog_AsyncTask(this@Activity_Item_Editor)
                val token = app.token
                val iteat = PostMobileItemMessage(updItem, userId, token)
                // The deliverable is built from the message, and its prepMessage is what the send
                // task receives at launch.
                val task = iteat.MakeDeliverable()
                dialpg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                val comstr = getString(R.string.updatedsuccesfully)
                val comitat = AsyncTask_SendToXDorGC(
                    this@Activity_Item_Editor,
                    dialpg, comstr, 1
                )
                comitat.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, task.prepMessage)
            }
        })
    }

    /**
     * Takes a View so the layout can name it as a click handler; it closes the editor without
     * saving.
     */
    fun finish(v: View) {
        finish()
    }
}
