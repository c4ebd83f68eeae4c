package com.taltalia.app.ui.license;

import com.taltalia.app.data.license.LicenseApi;
import com.taltalia.app.data.license.LicenseService;
import com.taltalia.app.data.license.LicenseStateHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds UnlockViewModel instances for the dependency graph from three providers. get() pulls a
 * LicenseService, a LicenseStateHolder and a LicenseApi and hands them to newInstance, which calls
 * the constructor with them in that order. create wraps the three providers in a new factory,
 * while newInstance builds a view model directly from ready instances.
 */
public final class UnlockViewModel_Factory implements Factory<UnlockViewModel> {
  private final Provider<LicenseService> licenseServiceProvider;

  private final Provider<LicenseStateHolder> licenseStateHolderProvider;

  private final Provider<LicenseApi> licenseApiProvider;

  public UnlockViewModel_Factory(Provider<LicenseService> licenseServiceProvider,
      Provider<LicenseStateHolder> licenseStateHolderProvider,
      Provider<LicenseApi> licenseApiProvider) {
    this.licenseServiceProvider = licenseServiceProvider;
    this.licenseStateHolderProvider = licenseStateHolderProvider;
    this.licenseApiProvider = licenseApiProvider;
  }

  @Override
  public UnlockViewModel get() {
    // Java evaluates the three provider calls left to right on every call, so each new view model
    // gets whatever instances the bindings yield at that moment.
    return newInstance(licenseServiceProvider.get(), licenseStateHolderProvider.get(), licenseApiProvider.get());
  }

  public static UnlockViewModel_Factory create(Provider<LicenseService> licenseServiceProvider,
      Provider<LicenseStateHolder> licenseStateHolderProvider,
      Provider<LicenseApi> licenseApiProvider) {
    return new UnlockViewModel_Factory(licenseServiceProvider, licenseStateHolderProvider, licenseApiProvider);
  }

  /**
   * Parameter order must match UnlockViewModel's constructor; the three arguments are passed
   * through unchanged.
   */
  public static UnlockViewModel newInstance(LicenseService licenseService,
      LicenseStateHolder licenseStateHolder, LicenseApi licenseApi) {
    return new UnlockViewModel(licenseService, licenseStateHolder, licenseApi);
  }
}
