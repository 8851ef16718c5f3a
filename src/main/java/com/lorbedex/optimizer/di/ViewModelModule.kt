/*
 * Registers ViewModels in a Dagger multibound map keyed by class and exposes ViewModelFactory as
 * the ViewModelProvider.Factory. The map is injectable as Map<Class<out ViewModel>,
 * Provider<ViewModel>>, and any ViewModel not registered here is absent from it.
 */
package com.lorbedex.optimizer.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.lorbedex.optimizer.screen.cleaning.CleaningViewModel
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifViewModel
import com.lorbedex.optimizer.screen.common.AppViewModel
import com.lorbedex.optimizer.screen.speed.SpeedTestViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
internal abstract class ViewModelModule {

    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /**
     * Each entry needs a distinct key, since two methods with the same ViewModelKey fail at
     * compile time; a new ViewModel needs its own method shaped like this one.
     */
    @Binds
    @IntoMap
    @ViewModelKey(CleaningViewModel::class)
    internal abstract fun cleaningViewModel(viewModel: CleaningViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ClearNotifViewModel::class)
    internal abstract fun clearViewModel(viewModel: ClearNotifViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(AppViewModel::class)
    internal abstract fun appViewModel(viewModel: AppViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SpeedTestViewModel::class)
    internal abstract fun speedViewModel(viewModel: SpeedTestViewModel): ViewModel

}
