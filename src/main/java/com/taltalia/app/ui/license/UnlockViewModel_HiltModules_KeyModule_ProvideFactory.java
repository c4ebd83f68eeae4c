package com.taltalia.app.ui.license;

import dagger.internal.Factory;

/**
 * Wraps KeyModule's constant true as a Boolean factory, with get() boxing what provide() returns
 * from UnlockViewModel_HiltModules.KeyModule.provide().
 */
public final class UnlockViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UnlockViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Hands out a single shared instance, created by the holder class's static initializer the
    // first time it is accessed.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UnlockViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final UnlockViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UnlockViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
