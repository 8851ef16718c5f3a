package com.lorbedex.optimizer.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject
import javax.inject.Provider

/**
 * The single ViewModelProvider.Factory of the app: it creates each ViewModel from the provider
 * that ViewModelModule puts into the map under its class.
 */
class ViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The lookup uses the exact class, so a subclass of a registered ViewModel is not found
        // and throws.
        val creator = creators[modelClass]
            ?: throw IllegalArgumentException("No provider for ViewModel $modelClass")
        // The cast is unchecked. A map entry of the wrong type fails with ClassCastException where
        // the caller uses the result, not here.
        return creator.get() as T
    }
}
