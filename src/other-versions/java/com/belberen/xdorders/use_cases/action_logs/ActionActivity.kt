/*
 * Shows the log of one mobile action in a list and redraws it whenever a broadcast reports an
 * action as not sent, being sent or sent. onCreate loads the action either by id from the offline
 * store or as a serialized extra, builds an ActionAdapter from it and registers the receiver on
 * the application. refreshList reloads the action by id and swaps in a new adapter. The layout is
 * inflated only when the runtime class is exactly ActionActivity, so subclasses leave binding
 * uninitialized and every use of binding is guarded.
 */
package com.belberen.xdorders.use_cases.action_logs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.databinding.ActionActivityBinding
import com.belberen.xdorders.utils.Application
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.views.CustomActivity

open class ActionActivity : CustomActivity() {
    companion object {
        const val PARAMETER_ACTION: String = "ACTION"
        const val PARAMETER_ACTION_ID: String = "ACTION_ID"
    }

    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshList()
        }
    }

    lateinit var binding: ActionActivityBinding
    protected var action: MobileAction? = null
    lateinit var dataProvider: OfflineDataProvider
    protected var adapter: ActionAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (this::class.java == ActionActivity::class.java) {
            binding = ActionActivityBinding.inflate(layoutInflater)
            setContentView(binding.root)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application[this].backgroundColor1)
        }

        if (this::binding.isInitialized) {
            binding.button1holder.setBackgroundColor(Color.parseColor(Application[this].backgroundColor3))
            binding.parentView.setBackgroundColor(Color.parseColor(Application[this].backgroundColor3))
            binding.linbutton1.setOnClickListener {
                finish()
            }
        }

        dataProvider = OfflineDataProvider(this)

        // A value of -1 means no id extra was passed, so the action is read from the
        // PARAMETER_ACTION extra instead.
        val actionId = intent.getIntExtra(PARAMETER_ACTION_ID, -1)
        action = if (actionId != -1) {
            dataProvider.getAction(actionId, true)
        } else {
            intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        }

        // Returning here skips registration, and onDestroy relies on action staying null in this
        // case.
        if (action == null) {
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

        Application[this].registerReceiver(receiver,filter)
    }

    open fun refreshList() {
        if (this::binding.isInitialized) {
            // Reloads by the current action's id; a null result leaves the shown list and adapter
            // unchanged.
            val temp = dataProvider.getAction(action!!.id, true)
            if (temp != null) {
                action = temp
                adapter = ActionAdapter(this, action!!)
                binding.listView.adapter = adapter
            }
        }
    }

    fun finish(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is only registered once an action was loaded
        if (action != null) {
            Application[this].unregisterReceiver(receiver)
        }
    }
}
