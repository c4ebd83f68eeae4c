/*
 * Creates StorageService objects from a Context provider. get() resolves the Context each time,
 * and newInstance hands it to the constructor.
 */
package com.taltalia.app.data.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StorageService_Factory implements Factory<StorageService> {
  private final Provider<Context> contextProvider;

  public StorageService_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StorageService get() {
    // A new StorageService is returned on each call, so having one shared instance needs scoping
    // outside this class.
    return newInstance(contextProvider.get());
  }

  public static StorageService_Factory create(Provider<Context> contextProvider) {
    return new StorageService_Factory(contextProvider);
  }

  public static StorageService newInstance(Context context) {
    return new StorageService(context);
  }
}
