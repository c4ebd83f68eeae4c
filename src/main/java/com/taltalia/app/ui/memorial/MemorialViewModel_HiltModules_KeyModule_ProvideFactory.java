/*
 * Supplies the key-set entry value for MemorialViewModel through one shared factory that delegates
 * to KeyModule.provide.
 */
package com.taltalia.app.ui.memorial;

import dagger.internal.Factory;

public final class MemorialViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MemorialViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MemorialViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class loads only when create first runs, so class initialization builds the
   * singleton lazily and thread-safely.
   */
  private static final class InstanceHolder {
    private static final MemorialViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemorialViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
