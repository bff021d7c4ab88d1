/*
 * Singleton-scoped Dagger component that hands out the Context provided by AppModule.
 */
package com.belberen.xdorders.di.component

import android.content.Context

import com.belberen.xdorders.di.module.AppModule

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface ContextComponent {

    fun provideContext(): Context

}
