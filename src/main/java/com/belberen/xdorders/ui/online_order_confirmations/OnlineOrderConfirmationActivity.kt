/*
 * Shows one online order confirmation passed in through the intent, lists its detail lines, and
 * lets the user reject or approve it. onCreate colours the window from application settings and
 * reads the CONFIRMATION extra. It stops before setting the title, list and buttons when that
 * extra is missing or not an OnlineOrderConfirmationInfo. Both buttons set the approved flag on
 * the held object and pass it to send with this activity.
 */
package com.belberen.xdorders.ui.online_order_confirmations

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.OnlineOrderConfirmationActivityBinding
import com.belberen.xdorders.domain.entities.send
import com.belberen.xdorders.domain.utils.Application
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.entities.OnlineOrderConfirmationInfo
import pt.xd.xdmapi.views.CustomActivity

class OnlineOrderConfirmationActivity : CustomActivity() {
    private lateinit var binding: OnlineOrderConfirmationActivityBinding
    private lateinit var mtc: MobileTranslateConfigLang
    private lateinit var adapter: OnlineOrderConfirmationsDetailsListAdapter
    private var orderConfirmation : OnlineOrderConfirmationInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OnlineOrderConfirmationActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Nothing loads on this screen, so the footer stays hidden.
        binding.footer.visibility = View.GONE

        // statusBarColor exists only from Lollipop; parseColor throws if the configured colour
        // string is not a valid colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }
        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))

        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // The safe cast yields null for a missing extra or another Parcelable type, which triggers
        // the early return below and leaves adapter uninitialised.
        orderConfirmation = intent.getParcelableExtra<Parcelable>(CONFIRMATION) as? OnlineOrderConfirmationInfo
        mtc = Application.getMobileSettings(this).translateSettings

        if (orderConfirmation == null) return
        // With originalPhrase "Table" and boardId 12, the orderto format receives "Table: 12".
        binding.customActionBar.title.text = getString(R.string.orderto, mtc.originalPhrase + ": " + orderConfirmation!!.boardId.toString())
        adapter = OnlineOrderConfirmationsDetailsListAdapter(this, orderConfirmation!!.details)
        binding.listView.adapter = adapter

        binding.customActionBar.button1.visibility = View.GONE
        binding.button2.setOnClickListener{
            orderConfirmation?.approved = false
            orderConfirmation?.send(this)
        }
        binding.button3.setOnClickListener{
            orderConfirmation?.approved = true
            orderConfirmation?.send(this)
        }
    }

    /**
     * Referenced from the layout as an onClick handler, so it must stay public and take a View.
     */
    fun finish(v: View) {
        finish()
    }

    companion object {
        /**
         * Callers must put a Parcelable OnlineOrderConfirmationInfo under this key.
         */
        const val CONFIRMATION = "CONFIRMATION"
    }
}
