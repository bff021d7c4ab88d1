/*
 * Lists online order confirmations that are fetched asynchronously. refresh runs on every resume
 * and from the action bar button. It checks device settings, starts tryToGet with this activity as
 * callback, shows a loading footer and empties the list. Results return through the
 * SendDataFromAsyncTaskToActivity callbacks: transferList hides the footer and appends the items,
 * while transferException puts the error text in the footer label.
 */
package com.belberen.xdorders.ui.online_order_confirmations

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.ListMessagesActivityBinding
import com.belberen.xdorders.domain.entities.tryToGet
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Device
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.entities.OnlineOrderConfirmationInfo
import pt.xd.xdmapi.views.CustomActivity
import java.util.Locale

class OnlineOrderConfirmationsListActivity : CustomActivity(), SendDataFromAsyncTaskToActivity {
    private lateinit var binding: ListMessagesActivityBinding
    /**
     * Shared with the adapter by reference; it is only mutated in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private val listItems = ArrayList<OnlineOrderConfirmationInfo>()
    private lateinit var adapter: OnlineOrderConfirmationsListAdapter
    private lateinit var mtc: MobileTranslateConfigLang

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_messages_activity)
        binding = ListMessagesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }
        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        mtc = Application.getMobileSettings(this).translateSettings
        binding.customActionBar.title.text = getString(R.string.onlineorderconfirmations)
        adapter = OnlineOrderConfirmationsListAdapter(this, listItems)
        // A null indicator removes the default expand/collapse arrow shown beside each group.
        binding.listView.setGroupIndicator(null)
        binding.listView.setAdapter(adapter)


        binding.customActionBar.button1.setOnClickListener {
            refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on first start right after onCreate as well as on each return to the foreground.
        refresh()
    }

    private fun refresh(){
        // When settings fail the check, no request is made and the current items stay on screen.
        if (!Device.checkSettings(this)) return
        OnlineOrderConfirmationInfo.tryToGet(this, this)
        // With originalPhrase "Table", the lowercased "table" is inserted into the contentloading2
        // text.
        binding.priceLabel.text = getString(R.string.contentloading2, mtc.originalPhrase.lowercase(Locale.getDefault()))
        binding.footer.visibility = View.VISIBLE
        // Clearing on every refresh keeps items from doubling, because transferList appends with
        // addAll instead of replacing.
        listItems.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Integer results are ignored by this screen.
     */
    override fun transferInt(id: Int) {}

    override fun transferList(list: ArrayList<Any>) {
        binding.footer.visibility = View.GONE
        // The cast is unchecked; every element must be an OnlineOrderConfirmationInfo or reading
        // it later fails.
        listItems.addAll(list as ArrayList<OnlineOrderConfirmationInfo>)
        adapter.notifyDataSetChanged()
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        TODO()
    }

    override fun transferException(exception: MobileException) {
        // The footer stays visible, with the error text replacing the loading message.
        binding.priceLabel.text = exception.toString(this)
    }

    /**
     * Layout onClick handler; the View parameter is required for that binding.
     */
    fun finish(v: View) {
        finish()
    }
}
