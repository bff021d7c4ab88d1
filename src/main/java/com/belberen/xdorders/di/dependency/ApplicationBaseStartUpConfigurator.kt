/*
 * Runs start-up work for the start screen. It stores the activity, binds the activity to
 * MobilePrinterSyncService when a license is set, and always reports success. configure must run
 * before startPrinterBroadcastService, since the bind step reads the stored activity. The
 * connection callbacks then keep the service and the bound flag.
 */
package com.belberen.xdorders.di.dependency

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.service.MobilePrinterSyncService
import com.belberen.xdorders.presentation.ui.start_activity.StartActivity

import pt.xd.xdmapi.function_response.FunctionResponseData

open class ApplicationBaseStartUpConfigurator {
    var bound = false
    var mService: MobilePrinterSyncService? = null
    protected lateinit var startActivityHolder: StartActivity

    open suspend fun configure(activity: StartActivity): FunctionResponseData<Any> {
        startActivityHolder = activity
        startPrinterBroadcastService()
        return FunctionResponseData.Success()
    }

    open fun startPrinterBroadcastService() {
        // With an empty license no bind happens, so mService stays null and bound stays false.
        if (Application.get(this.startActivityHolder)
                .license.isEmpty()
        ) return
        this.startActivityHolder.bindService(
            Intent(this.startActivityHolder, MobilePrinterSyncService::class.java),
            mConnection, Context.BIND_AUTO_CREATE
        )
    }

    val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The binder is cast to the service's LocalBinder to reach the service object.
            val binder = service as MobilePrinterSyncService.LocalBinder
            mService = binder.service
            bound = true
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // mService keeps its old value; only this flag shows the connection was lost.
            bound = false
        }
    }
}
