/*
 * Holds SessionViewModel's class name as the string key for the lazy ViewModel map binding.
 */
package com.taltalia.app.ui.session;

public final class SessionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.taltalia.app.ui.session.SessionViewModel";

  static SessionViewModel keepFieldType;
}
