package com.taltalia.app.ui.license;

/**
 * Carries UnlockViewModel's fully qualified class name as the lazy map key string, with an
 * UnlockViewModel-typed static field.
 */
public final class UnlockViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static UnlockViewModel keepFieldType;

  public static String lazyClassKeyName = "com.taltalia.app.ui.license.UnlockViewModel";
}
