/*
 * Registers UnlockViewModel for Hilt's view model lookup through two Dagger modules: BindsModule
 * places the instance into the ViewModel map under UnlockViewModel's class key, and KeyModule adds
 * that same class key to the key set.
 */
package com.taltalia.app.ui.license;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UnlockViewModel_HiltModules {
  private UnlockViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(UnlockViewModel.class)
    public abstract ViewModel binds(UnlockViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(UnlockViewModel.class)
    public static boolean provide() {
      // The constant true adds nothing; only the UnlockViewModel key's presence in the key set
      // matters.
      return true;
    }
  }
}
