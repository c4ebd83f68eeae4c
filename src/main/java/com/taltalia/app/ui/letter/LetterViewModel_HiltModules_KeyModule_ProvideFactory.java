package com.taltalia.app.ui.letter;

import dagger.internal.Factory;

/**
 * Exposes KeyModule's constant true as a Boolean factory; get() boxes the result of provide(),
 * which forwards to LetterViewModel_HiltModules.KeyModule.provide().
 */
public final class LetterViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LetterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the same instance, built once by the nested holder's static initializer
    // on first use.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LetterViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final LetterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LetterViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
