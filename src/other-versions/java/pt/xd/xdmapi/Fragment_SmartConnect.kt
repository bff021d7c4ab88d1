/*
 * Hosts a view pager whose Adapter_Tabs_SmartConnect receives this fragment and the mode taken
 * from the arguments. goToNextPage lets pages move the pager forward.
 */
package pt.xd.xdmapi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class Fragment_SmartConnect : androidx.fragment.app.Fragment () {
    private var primaryViewPager: androidx.viewpager.widget.ViewPager? = null
    private var parentAdapter: Adapter_Tabs_SmartConnect? = null
    private var mode = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val parentLayout = inflater.inflate(R.layout.fragment_smartconnect, container,false)

        // Get argument
        mode = arguments!!.getInt(Dialog_SmartConnect.PARAMETER_MODE, Dialog_SmartConnect.MODE_ONLINE)

        primaryViewPager = parentLayout.findViewById(R.id.viewPager)
        parentAdapter = Adapter_Tabs_SmartConnect(this, mode)

        primaryViewPager!!.adapter = parentAdapter

        return parentLayout
    }

    /**
     * Valid only after onCreateView. It animates from page n to n+1, for example 0 to 1.
     */
    fun goToNextPage() {
        primaryViewPager!!.setCurrentItem(primaryViewPager!!.getCurrentItem() + 1, true)
    }
}
