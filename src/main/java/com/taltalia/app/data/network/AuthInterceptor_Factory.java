/*
 * Builds AuthInterceptor objects from a StorageService provider. get() fetches the storage service
 * on each call, and newInstance passes it to the constructor.
 */
package com.taltalia.app.data.network;

import com.taltalia.app.data.storage.StorageService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthInterceptor_Factory implements Factory<AuthInterceptor> {
  private final Provider<StorageService> storageProvider;

  public AuthInterceptor_Factory(Provider<StorageService> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public AuthInterceptor get() {
    // Every call constructs a new AuthInterceptor; only the StorageService can be shared,
    // depending on its provider.
    return newInstance(storageProvider.get());
  }

  public static AuthInterceptor_Factory create(Provider<StorageService> storageProvider) {
    return new AuthInterceptor_Factory(storageProvider);
  }

  public static AuthInterceptor newInstance(StorageService storageService) {
    return new AuthInterceptor(storageService);
  }
}
