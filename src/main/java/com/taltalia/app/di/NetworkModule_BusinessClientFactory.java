/*
 * Supplies an OkHttpClient. get() resolves an AuthInterceptor and an Interceptor from its
 * providers, then businessClient passes both to NetworkModule.INSTANCE.businessClient and returns
 * that method's result. A null result throws NullPointerException instead of being returned. The
 * static method runs the same construction when the two interceptors are already in hand.
 */
package com.taltalia.app.di;

import com.taltalia.app.data.network.AuthInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class NetworkModule_BusinessClientFactory implements Factory<OkHttpClient> {
  private final Provider<AuthInterceptor> authProvider;

  private final Provider<Interceptor> appIdProvider;

  public NetworkModule_BusinessClientFactory(Provider<AuthInterceptor> authProvider,
      Provider<Interceptor> appIdProvider) {
    this.authProvider = authProvider;
    this.appIdProvider = appIdProvider;
  }

  @Override
  public OkHttpClient get() {
    // Both interceptors are requested again on each call, and the module is asked for a client
    // built from them.
    return businessClient(authProvider.get(), appIdProvider.get());
  }

  public static NetworkModule_BusinessClientFactory create(Provider<AuthInterceptor> authProvider,
      Provider<Interceptor> appIdProvider) {
    return new NetworkModule_BusinessClientFactory(authProvider, appIdProvider);
  }

  public static OkHttpClient businessClient(AuthInterceptor authInterceptor,
      Interceptor appIdInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.businessClient(authInterceptor, appIdInterceptor));
  }
}
