/*
 * Builds LicenseInterceptor objects from three providers. get() resolves the DeviceIdProvider and
 * LicenseStateHolder at once. It hands LicenseService over only as a Lazy wrapper, so the service
 * is first requested when the interceptor calls Lazy.get(), not when the interceptor is
 * constructed.
 */
package com.taltalia.app.data.license;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class LicenseInterceptor_Factory implements Factory<LicenseInterceptor> {
  private final Provider<DeviceIdProvider> deviceIdProvider;

  private final Provider<LicenseService> licenseServiceProvider;

  private final Provider<LicenseStateHolder> stateHolderProvider;

  public LicenseInterceptor_Factory(Provider<DeviceIdProvider> deviceIdProvider,
      Provider<LicenseService> licenseServiceProvider,
      Provider<LicenseStateHolder> stateHolderProvider) {
    this.deviceIdProvider = deviceIdProvider;
    this.licenseServiceProvider = licenseServiceProvider;
    this.stateHolderProvider = stateHolderProvider;
  }

  @Override
  public LicenseInterceptor get() {
    // DoubleCheck.lazy makes the first Lazy.get() call licenseServiceProvider once, and later
    // calls return that same LicenseService. Each get() here creates a new wrapper, so this
    // caching is per interceptor.
    return newInstance(deviceIdProvider.get(), DoubleCheck.lazy(licenseServiceProvider), stateHolderProvider.get());
  }

  public static LicenseInterceptor_Factory create(Provider<DeviceIdProvider> deviceIdProvider,
      Provider<LicenseService> licenseServiceProvider,
      Provider<LicenseStateHolder> stateHolderProvider) {
    return new LicenseInterceptor_Factory(deviceIdProvider, licenseServiceProvider, stateHolderProvider);
  }

  public static LicenseInterceptor newInstance(DeviceIdProvider deviceIdProvider,
      Lazy<LicenseService> licenseService, LicenseStateHolder stateHolder) {
    return new LicenseInterceptor(deviceIdProvider, licenseService, stateHolder);
  }
}
