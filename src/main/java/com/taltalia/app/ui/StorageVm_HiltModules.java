/*
 * Registers StorageVm for Hilt's view model lookup through two Dagger modules: BindsModule puts
 * the instance into the ViewModel map under StorageVm's class key, and KeyModule enters that same
 * class key into the key set.
 */
package com.taltalia.app.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StorageVm_HiltModules {
  private StorageVm_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(StorageVm.class)
    public abstract ViewModel binds(StorageVm vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(StorageVm.class)
    public static boolean provide() {
      // The value is always the constant true, so this entry only records that the StorageVm key
      // exists.
      return true;
    }
  }
}
