package com.taltalia.app.ui.home;

/**
 * Keeps HomeViewModel's fully qualified class name as the lazy map key string, with a
 * HomeViewModel-typed static field.
 */
public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.taltalia.app.ui.home.HomeViewModel";
}
