package com.taltalia.app.ui.letter;

/**
 * Stores LetterViewModel's fully qualified class name as the lazy map key string, beside a
 * LetterViewModel-typed static field.
 */
public final class LetterViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LetterViewModel keepFieldType;

  public static String lazyClassKeyName = "com.taltalia.app.ui.letter.LetterViewModel";
}
