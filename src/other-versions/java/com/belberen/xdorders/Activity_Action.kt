/*
 * Shows one MobileAction as a list through Adapter_Action, either as a full screen or, for the
 * Dialog_Action subclass, in a dialog layout. onCreate resolves the action from the intent and
 * finishes if none is found. It then builds the adapter and registers a broadcast receiver on the
 * application object. Each of the three action-sending broadcasts makes refreshList reload the
 * action from OfflineDataProvider by its id and rebuild the adapter, and onDestroy removes the
 * receiver again.
 */
package com.belberen.xdorders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout

import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.MobileConstants

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomActivity

open class Activity_Action : CustomActivity() {

    lateinit var dataProvider: OfflineDataProvider
    protected var action: MobileAction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The Dialog_Action subclass shares this logic but uses the dialog layout
        if (javaClass == Dialog_Action::class.java) {
            setContentView(R.layout.dialog_action)
        } else {
            setContentView(R.layout.activity_action)
        }

        // Setting the status bar colour needs API 21 or later, so older devices keep the default
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        // Each of these views is looked up with a null check because it may be missing from one of
        // the two layouts.
        if (findViewById<LinearLayout>(R.id.button1holder) != null) {
            findViewById<LinearLayout>(R.id.button1holder).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        }

        if (findViewById<RelativeLayout>(R.id.parentView) != null) {
            findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        }

        if (findViewById<LinearLayout>(R.id.linbutton1) != null) {
            findViewById<LinearLayout>(R.id.linbutton1).setOnClickListener { finish() }
        }

        dataProvider = OfflineDataProvider(this)

        // The action is either looked up by id or passed in whole
        val id = intent.getIntExtra(PARAMETER_ACTION_ID, -1)
        // An id of -1 means the id extra was not given, so the serialized action extra is used
        // instead.
        if (id != -1) {
            action = dataProvider.getAction(id, true)
        } else {
            action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        }

        if (action == null) {
            finish()
            return
        }

        // Only the dialog variant sets its action bar title, and it takes the text from the action
        // type.
        if (javaClass == Dialog_Action::class.java) {

            val ab = findViewById<ActionBar>(R.id.customActionBar)
            val title = ab.title
            title.text = MobileConstants.parseAction(this, action!!.type)
        }

        adapter = Adapter_Action(this, action!!)

        val lv = findViewById<ListView>(R.id.listView)
        lv.adapter = adapter

        val filter = IntentFilter()
        filter.addAction("ActionNotSent")
        filter.addAction("ActionBeingSent")
        filter.addAction("ActionSent")
        // The receiver is registered on the application object, so onDestroy must unregister it
        // through that same object.
        Application.Get(this).registerReceiver(receiver, filter)


    }

    protected var adapter: Adapter_Action? = null

    /**
     * The intent is not inspected, so any of the three broadcasts triggers a full reload.
     */
    protected var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshList()
        }
    }

    /**
     * Reloads by the current action's id even when the action was passed in whole; if the provider
     * returns null, the old action and list stay shown.
     */
    fun refreshList() {
        val ac = dataProvider.getAction(action!!.id, true)
        if (ac != null) {
            action = ac
            adapter = Adapter_Action(this, action!!)
            val lv = findViewById<ListView>(R.id.listView)
            lv.adapter = adapter
        }
    }

    /**
     * The View argument is unused; this just closes the screen.
     */
    fun finish(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            Application.Get(this).unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // The receiver is not registered when onCreate finished early
        }
    }

    companion object {

        val PARAMETER_ACTION_ID = "ACTION_ID"
        val PARAMETER_ACTION = "ACTION"
    }
}
