/*
 * Produces LicenseService instances from four providers: LicenseApi, StorageService,
 * DeviceIdProvider and LicenseStateHolder. get() asks each provider once, in that order, and
 * passes the results to newInstance, which calls the constructor with the same argument order. The
 * public constructor and create() both give a factory bound to the same four providers.
 */
package com.taltalia.app.data.license;

import com.taltalia.app.data.storage.StorageService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LicenseService_Factory implements Factory<LicenseService> {
  private final Provider<LicenseApi> apiProvider;

  private final Provider<StorageService> storageProvider;

  private final Provider<DeviceIdProvider> deviceIdProvider;

  private final Provider<LicenseStateHolder> stateHolderProvider;

  public LicenseService_Factory(Provider<LicenseApi> apiProvider,
      Provider<StorageService> storageProvider, Provider<DeviceIdProvider> deviceIdProvider,
      Provider<LicenseStateHolder> stateHolderProvider) {
    this.apiProvider = apiProvider;
    this.storageProvider = storageProvider;
    this.deviceIdProvider = deviceIdProvider;
    this.stateHolderProvider = stateHolderProvider;
  }

  @Override
  public LicenseService get() {
    // No dependency is wrapped in Lazy here, unlike in the interceptor's factory. So asking for a
    // LicenseService resolves its LicenseApi, storage, device id provider and state holder right
    // away.
    return newInstance(apiProvider.get(), storageProvider.get(), deviceIdProvider.get(), stateHolderProvider.get());
  }

  public static LicenseService_Factory create(Provider<LicenseApi> apiProvider,
      Provider<StorageService> storageProvider, Provider<DeviceIdProvider> deviceIdProvider,
      Provider<LicenseStateHolder> stateHolderProvider) {
    return new LicenseService_Factory(apiProvider, storageProvider, deviceIdProvider, stateHolderProvider);
  }

  public static LicenseService newInstance(LicenseApi api, StorageService storageService,
      DeviceIdProvider deviceIdProvider, LicenseStateHolder stateHolder) {
    return new LicenseService(api, storageService, deviceIdProvider, stateHolder);
  }
}
