/*
 * Creates LicenseStateHolder objects, which need no dependencies. Since the factory holds no
 * state, create() returns one shared factory instance.
 */
package com.taltalia.app.data.license;

import dagger.internal.Factory;

public final class LicenseStateHolder_Factory implements Factory<LicenseStateHolder> {
  @Override
  public LicenseStateHolder get() {
    return newInstance();
  }

  public static LicenseStateHolder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LicenseStateHolder newInstance() {
    return new LicenseStateHolder();
  }

  /**
   * The JVM initializes this holder on first access, so INSTANCE is built once, lazily.
   */
  private static final class InstanceHolder {
    private static final LicenseStateHolder_Factory INSTANCE = new LicenseStateHolder_Factory();
  }
}
