/*
 * Builds the NFC reader and its repository, both unscoped. Each reader request first obtains a new
 * NfcRepository from providesNfcRepository. It then takes the OfflineDataProvider and Context,
 * which this module does not provide itself, from the graph and passes all three into a new
 * NfcReader.
 */
package com.belberen.xdorders.di.module

import android.content.Context

import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.presentation.ui.nfc_reader.NfcReader
import com.belberen.xdorders.ui.nfc_reader.INfcReader
import com.belberen.xdorders.ui.nfc_reader.INfcRepository
import com.belberen.xdorders.ui.nfc_reader.NfcRepository

import dagger.Module
import dagger.Provides

@Module
object NfcModule {

    @Provides
    fun provideNfcReader(
            repository: INfcRepository,
            offlineDataProvider: OfflineDataProvider,
            context: Context
    ): INfcReader {
        return NfcReader(repository, offlineDataProvider, context)
    }

    @Provides
    fun providesNfcRepository(): INfcRepository {
        return NfcRepository()
    }

}
