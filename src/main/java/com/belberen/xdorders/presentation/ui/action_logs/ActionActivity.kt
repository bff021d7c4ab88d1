/*
 * Screen that lists the entries of one MobileAction. The action is loaded from the offline store
 * by id, or taken from a serialized extra. The list is rebuilt whenever the app broadcasts that an
 * action is not sent, being sent or sent. The base layout is inflated only when the runtime class
 * is exactly ActionActivity, and every use of binding is guarded by isInitialized. This lets
 * subclasses supply their own views. The receiver is registered on the application object and is
 * paired with an unregister in onDestroy through a flag.
 */
package com.belberen.xdorders.presentation.ui.action_logs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.ActionActivityBinding
import com.belberen.xdorders.domain.utils.Application

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.views.CustomActivity

open class ActionActivity : CustomActivity() {
    protected var action: MobileAction? = null

    protected var adapter: ActionAdapter? = null

    lateinit var binding: ActionActivityBinding
    lateinit var dataProvider: OfflineDataProvider

    // Set once the receiver is registered, so onDestroy only unregisters a registered receiver
    private var receiverRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subclasses leave binding uninitialized here and set up their own content.
        if(this.javaClass == ActionActivity::class.java) {
            binding = ActionActivityBinding.inflate(layoutInflater)
            setContentView(binding.root)
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this@ActionActivity.window
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }

        if (this::binding.isInitialized) {
            binding.button1holder.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
            binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
            binding.linbutton1.setOnClickListener { finish(it) }
        }

        //region Get current action related parameters
        dataProvider = OfflineDataProvider(this)

        // An id extra wins over a serialized action; -1 marks the id as absent.
        val extraActionId = intent.getIntExtra(PARAMETER_ACTION_ID, -1)
        if(extraActionId != -1) action = dataProvider.getAction(extraActionId, true)
        else action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction?

        if(action == null) {
            // This exits before registration, so receiverRegistered stays false and onDestroy
            // skips the unregister.
            finish()
            return
        }
        
        adapter = ActionAdapter(this, action!!)
        if (this::binding.isInitialized) {
            binding.listView.adapter = adapter
        }

        val filter = IntentFilter()
        filter.addAction("ActionNotSent")
        filter.addAction("ActionBeingSent")
        filter.addAction("ActionSent")
        // Registered on the application object, so it stays alive until onDestroy unregisters it.
        Application.get(this).registerReceiver(receiver, filter)
        receiverRegistered = true
    }

    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshList()
        }
    }

    /**
     * Reloads the action by its current id and swaps in a new adapter. If the reload returns null,
     * the old list is kept. Without the base binding this does nothing, unless a subclass
     * overrides it.
     */
    open fun refreshList() {
        if (this::binding.isInitialized) {
            val refreshedAction = dataProvider.getAction(action!!.id, true)

            if(refreshedAction != null) {
                action = refreshedAction!!
                adapter = ActionAdapter(this, action!!)
                binding.listView.adapter = adapter
            }
        }
    }

    /**
     * View-taking overload so it can serve as the back button's click handler.
     */
    fun finish(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (receiverRegistered) {
            Application.get(this).unregisterReceiver(receiver)
            receiverRegistered = false
        }
    }

    companion object {
        const val PARAMETER_ACTION = "ACTION"
        const val PARAMETER_ACTION_ID = "ACTION_ID"
    }
}
