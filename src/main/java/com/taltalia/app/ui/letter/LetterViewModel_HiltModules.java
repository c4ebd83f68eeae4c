/*
 * Registers LetterViewModel for Hilt's view model lookup through two Dagger modules: BindsModule
 * binds the instance into the ViewModel map under LetterViewModel's class key, and KeyModule
 * records that same class key in the key set.
 */
package com.taltalia.app.ui.letter;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LetterViewModel_HiltModules {
  private LetterViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(LetterViewModel.class)
    public abstract ViewModel binds(LetterViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(LetterViewModel.class)
    public static boolean provide() {
      // Always returns true, so the entry signals only that the LetterViewModel key is present.
      return true;
    }
  }
}
