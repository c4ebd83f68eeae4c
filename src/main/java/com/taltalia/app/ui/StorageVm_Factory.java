/*
 * Builds StorageVm instances for the dependency graph by taking a StorageService from the held
 * provider and passing it to the StorageVm constructor through newInstance.
 */
package com.taltalia.app.ui;

import com.taltalia.app.data.storage.StorageService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StorageVm_Factory implements Factory<StorageVm> {
  private final Provider<StorageService> storageProvider;

  public StorageVm_Factory(Provider<StorageService> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public StorageVm get() {
    // The provider is asked again on every call, so StorageService's binding scope decides whether
    // view models share one instance.
    return newInstance(storageProvider.get());
  }

  public static StorageVm_Factory create(Provider<StorageService> storageProvider) {
    return new StorageVm_Factory(storageProvider);
  }

  public static StorageVm newInstance(StorageService storage) {
    return new StorageVm(storage);
  }
}
