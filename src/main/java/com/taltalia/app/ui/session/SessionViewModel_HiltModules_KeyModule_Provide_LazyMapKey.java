/*
 * Holds SessionViewModel's class name as the string key for the key-set binding.
 */
package com.taltalia.app.ui.session;

public final class SessionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.taltalia.app.ui.session.SessionViewModel";

  static SessionViewModel keepFieldType;
}
