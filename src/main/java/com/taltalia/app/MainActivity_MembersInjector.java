/*
 * Fills the licenseService and licenseStateHolder fields of a MainActivity from two Providers.
 * injectMembers calls get() on each provider every time it runs, then assigns the results through
 * the two static helpers, license service first. The helpers assign directly to the activity's
 * fields from another class, so those fields cannot be private.
 */
package com.taltalia.app;

import com.taltalia.app.data.license.LicenseService;
import com.taltalia.app.data.license.LicenseStateHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<LicenseService> licenseServiceProvider;

  private final Provider<LicenseStateHolder> licenseStateHolderProvider;

  public MainActivity_MembersInjector(Provider<LicenseService> licenseServiceProvider,
      Provider<LicenseStateHolder> licenseStateHolderProvider) {
    this.licenseServiceProvider = licenseServiceProvider;
    this.licenseStateHolderProvider = licenseStateHolderProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<LicenseService> licenseServiceProvider,
      Provider<LicenseStateHolder> licenseStateHolderProvider) {
    return new MainActivity_MembersInjector(licenseServiceProvider, licenseStateHolderProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectLicenseService(instance, licenseServiceProvider.get());
    injectLicenseStateHolder(instance, licenseStateHolderProvider.get());
  }

  /**
   * Callers that already hold instances can use these static helpers directly, without going
   * through the providers.
   */
  public static void injectLicenseService(MainActivity instance, LicenseService licenseService) {
    instance.licenseService = licenseService;
  }

  public static void injectLicenseStateHolder(MainActivity instance,
      LicenseStateHolder licenseStateHolder) {
    instance.licenseStateHolder = licenseStateHolder;
  }
}
