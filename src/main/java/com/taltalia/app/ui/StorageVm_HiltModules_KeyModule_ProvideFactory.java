package com.taltalia.app.ui;

import dagger.internal.Factory;

/**
 * Supplies KeyModule's constant true as a boxed Boolean factory, with get() forwarding through
 * provide() to StorageVm_HiltModules.KeyModule.provide().
 */
public final class StorageVm_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StorageVm_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared instance, which the holder class's static initializer creates on first
    // access.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StorageVm_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final StorageVm_HiltModules_KeyModule_ProvideFactory INSTANCE = new StorageVm_HiltModules_KeyModule_ProvideFactory();
  }
}
