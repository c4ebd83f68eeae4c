package com.taltalia.app.ui.license;

/**
 * Declares the method through which the dependency component injects its bindings into a given
 * UnlockActivity.
 */
public interface UnlockActivity_GeneratedInjector {
  void injectUnlockActivity(UnlockActivity unlockActivity);
}
