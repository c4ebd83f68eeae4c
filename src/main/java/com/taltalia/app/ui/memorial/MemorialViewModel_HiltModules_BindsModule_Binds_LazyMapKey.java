/*
 * Holds MemorialViewModel's class name as the string key for the lazy binding into the ViewModel
 * map.
 */
package com.taltalia.app.ui.memorial;

public final class MemorialViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.taltalia.app.ui.memorial.MemorialViewModel";

  static MemorialViewModel keepFieldType;
}
