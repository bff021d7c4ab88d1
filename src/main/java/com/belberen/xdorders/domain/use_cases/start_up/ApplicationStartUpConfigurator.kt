package com.belberen.xdorders.domain.use_cases.start_up

import android.app.AlertDialog
import android.preference.PreferenceManager

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.di.dependency.ApplicationBaseStartUpConfigurator
import com.belberen.xdorders.presentation.ui.start_activity.StartActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import pt.xd.xdmapi.function_response.FunctionResponseData

class ApplicationStartUpConfigurator : ApplicationBaseStartUpConfigurator() {

    /**
     * Override this function and start Printer Broadcast service only if exists a printer configured
     */
    override fun startPrinterBroadcastService() {
        // The "selectedPrinter" preference defaults to an empty string, so a missing or blank
        // entry counts as no printer configured.
        val preferences = PreferenceManager.getDefaultSharedPreferences(startActivityHolder)
        val setPrinter: String? = preferences.getString("selectedPrinter","")
        if(!setPrinter.isNullOrEmpty()) {
            super.startPrinterBroadcastService()
        }
    }

    /**
     * Ask if the app should import a demo_database.
     */
    private fun askToImportDemoData() {
        val builder = AlertDialog.Builder(startActivityHolder)
        builder.setIcon(R.drawable.ic_info_black_48dp)
        builder.setTitle(R.string.demodb)
        builder.setMessage(R.string.demodbdesc)
        builder.setPositiveButton(R.string.yes) { _,_ ->
            OfflineDataProvider.loadDemoDB(startActivityHolder)
        }
        builder.setNegativeButton(R.string.no) { _,_ ->
        }
        builder.show()
        // The flag is cleared as soon as the dialog is shown, before any answer, so dismissing it
        // or picking no still stops it from appearing on later starts.
        val preferences = PreferenceManager.getDefaultSharedPreferences(startActivityHolder)
        preferences.edit().putBoolean("firsttime",false).apply()
    }


    /**
     * Add aditionnal configuration needed for application start up
     * Override this function to inject your custom configuration
     */
    override suspend fun configure(startActivity: StartActivity): FunctionResponseData<Any> {
        // Configure here the base configuration as already presented in parent class
        super.configure(startActivity)
        val configResponse: FunctionResponseData<Any>

        val preferences = PreferenceManager.getDefaultSharedPreferences(startActivity)
        // A missing "firsttime" key reads as true, so a fresh install always gets the demo
        // database prompt.
        val firstTime = preferences.getBoolean("firsttime",true)
        if (firstTime) {
            // AlertDialog must be built and shown on the main thread, while configure is a suspend
            // function that may run on another dispatcher.
            withContext(Dispatchers.Main) {
                askToImportDemoData()
            }
        }
        // Success is returned whatever the user picks, since the dialog does not block and the
        // demo load runs from its callback.
        configResponse = FunctionResponseData.Success()

        return configResponse
    }
}
