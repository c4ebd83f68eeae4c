package com.taltalia.app;

/**
 * Entry point through which the singleton component injects {@link TaltaLiaApplication}.
 */
public interface TaltaLiaApplication_GeneratedInjector {
  /**
   * SingletonC implements this, so the root component injects the application.
   */
  void injectTaltaLiaApplication(TaltaLiaApplication taltaLiaApplication);
}
