/*
 * Supplies LicenseApi by handing an OkHttpClient and a Gson to NetworkModule.INSTANCE.licenseApi.
 * get() resolves both providers each time, so the client used is whichever OkHttpClient the
 * injected provider yields.
 */
package com.taltalia.app.di;

import com.google.gson.Gson;
import com.taltalia.app.data.license.LicenseApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_LicenseApiFactory implements Factory<LicenseApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  public NetworkModule_LicenseApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public LicenseApi get() {
    return licenseApi(clientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_LicenseApiFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Gson> gsonProvider) {
    return new NetworkModule_LicenseApiFactory(clientProvider, gsonProvider);
  }

  public static LicenseApi licenseApi(OkHttpClient client, Gson gson) {
    // A null from the module becomes a NullPointerException here. LicenseService, which takes a
    // LicenseApi in its constructor, therefore never receives null by this route.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.licenseApi(client, gson));
  }
}
