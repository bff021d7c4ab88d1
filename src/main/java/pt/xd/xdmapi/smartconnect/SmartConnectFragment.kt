/*
 * Shows the SmartConnect pages in a ViewPager whose SmartConnectTabsAdapter is built from the mode
 * argument, and lets callers step forward one page.
 */
package pt.xd.xdmapi.smartconnect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import pt.xd.xdmapi.R

class SmartConnectFragment: Fragment() {
	private var primaryViewPager: ViewPager? = null
	private var parentAdapter: SmartConnectTabsAdapter? = null
	private var mode: Int = 0
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.smartconnect_fragment, container, false)
		// Falls back to online mode when the argument is absent.
		mode = requireArguments().getInt(SmartConnectDialog.PARAMETER_MODE, SmartConnectDialog.MODE_ONLINE)
		primaryViewPager = view.findViewById(R.id.viewPager)
		parentAdapter = SmartConnectTabsAdapter(this, mode)
		primaryViewPager!!.adapter = parentAdapter
		return view
	}
	/**
	 * Only works after onCreateView has set the pager; an index past the last page is clamped by
	 * ViewPager.
	 */
	fun goToNextPage() {
		primaryViewPager!!.setCurrentItem(primaryViewPager!!.currentItem+1, true)
	}

}
