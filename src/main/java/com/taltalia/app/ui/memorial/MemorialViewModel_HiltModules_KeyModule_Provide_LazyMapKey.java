/*
 * Holds MemorialViewModel's class name as the string key for the key-set binding.
 */
package com.taltalia.app.ui.memorial;

public final class MemorialViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.taltalia.app.ui.memorial.MemorialViewModel";

  static MemorialViewModel keepFieldType;
}
