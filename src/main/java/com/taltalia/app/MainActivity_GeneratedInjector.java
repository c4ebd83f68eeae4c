package com.taltalia.app;

/**
 * Entry point through which the activity component injects {@link MainActivity}.
 */
public interface MainActivity_GeneratedInjector {
  /**
   * SingletonC's sibling ActivityC implements this, so activity components can inject
   * MainActivity.
   */
  void injectMainActivity(MainActivity mainActivity);
}
