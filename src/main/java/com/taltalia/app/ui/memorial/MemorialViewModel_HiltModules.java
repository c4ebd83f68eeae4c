/*
 * Registers MemorialViewModel with Hilt's view model maps. BindsModule binds it into the map of
 * ViewModel instances, and KeyModule adds its class to the key set. Both use lazy class keys.
 */
package com.taltalia.app.ui.memorial;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MemorialViewModel_HiltModules {
  private MemorialViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(MemorialViewModel.class)
    public abstract ViewModel binds(MemorialViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(MemorialViewModel.class)
    public static boolean provide() {
      // Returning true only fills the map entry; the class key is what places MemorialViewModel in
      // the key set.
      return true;
    }
  }
}
