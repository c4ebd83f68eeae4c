package com.taltalia.app.di;

import com.google.gson.Gson;
import com.taltalia.app.data.network.TaltaLiaApi;
import com.taltalia.app.data.storage.StorageService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_BusinessApiFactory implements Factory<TaltaLiaApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<StorageService> storageProvider;

  public NetworkModule_BusinessApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<Gson> gsonProvider, Provider<StorageService> storageProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public TaltaLiaApi get() {
    // Client, Gson and storage are requested on every call. So each get() asks the module for a
    // new TaltaLiaApi built from them.
    return businessApi(clientProvider.get(), gsonProvider.get(), storageProvider.get());
  }

  public static NetworkModule_BusinessApiFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Gson> gsonProvider, Provider<StorageService> storageProvider) {
    return new NetworkModule_BusinessApiFactory(clientProvider, gsonProvider, storageProvider);
  }

  public static TaltaLiaApi businessApi(OkHttpClient client, Gson gson,
      StorageService storageService) {
    // A null from the module's businessApi becomes a NullPointerException here. It never reaches
    // callers that expect a non-null TaltaLiaApi.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.businessApi(client, gson, storageService));
  }
}
