package com.taltalia.app.ui;

/**
 * Holds StorageVm's class name as the lazy map key string, next to a StorageVm-typed static field.
 */
public final class StorageVm_HiltModules_BindsModule_Binds_LazyMapKey {
  static StorageVm keepFieldType;

  public static String lazyClassKeyName = "com.taltalia.app.ui.StorageVm";
}
