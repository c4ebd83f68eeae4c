/*
 * Supplies DeviceIdProvider objects for Dagger. It holds providers for a Context and a
 * StorageService, and each get() takes one of each and passes them to newInstance, which calls the
 * constructor.
 */
package com.taltalia.app.data.license;

import android.content.Context;

import com.taltalia.app.data.storage.StorageService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceIdProvider_Factory implements Factory<DeviceIdProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<StorageService> storageProvider;

  public DeviceIdProvider_Factory(Provider<Context> contextProvider,
      Provider<StorageService> storageProvider) {
    this.contextProvider = contextProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public DeviceIdProvider get() {
    // Both providers are asked on every call, so each get() yields a new DeviceIdProvider. Whether
    // the Context and StorageService inside it are shared depends on how those providers are
    // scoped.
    return newInstance(contextProvider.get(), storageProvider.get());
  }

  public static DeviceIdProvider_Factory create(Provider<Context> contextProvider,
      Provider<StorageService> storageProvider) {
    return new DeviceIdProvider_Factory(contextProvider, storageProvider);
  }

  public static DeviceIdProvider newInstance(Context context, StorageService storageService) {
    return new DeviceIdProvider(context, storageService);
  }
}
