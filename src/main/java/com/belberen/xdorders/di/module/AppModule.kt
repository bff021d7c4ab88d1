/*
 * Supplies the Context from Application.instance's applicationContext, kept as one instance per
 * component through the Singleton scope.
 */
package com.belberen.xdorders.di.module

import android.content.Context

import com.belberen.xdorders.domain.utils.Application

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object AppModule {
    @Provides
    @Singleton
    fun providesContext(): Context {
        return Application.instance.applicationContext
    }
}
