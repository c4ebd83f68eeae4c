/*
 * Supplies an OkHttpClient built around a LicenseInterceptor. get() resolves that interceptor and
 * an Interceptor, and licenseClient passes both to NetworkModule.INSTANCE.licenseClient, returning
 * the result after a null check. It has the same shape as the businessClient factory, with
 * LicenseInterceptor in place of AuthInterceptor, while the second argument type is the same in
 * both.
 */
package com.taltalia.app.di;

import com.taltalia.app.data.license.LicenseInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class NetworkModule_LicenseClientFactory implements Factory<OkHttpClient> {
  private final Provider<LicenseInterceptor> licenseInterceptorProvider;

  private final Provider<Interceptor> appIdProvider;

  public NetworkModule_LicenseClientFactory(
      Provider<LicenseInterceptor> licenseInterceptorProvider,
      Provider<Interceptor> appIdProvider) {
    this.licenseInterceptorProvider = licenseInterceptorProvider;
    this.appIdProvider = appIdProvider;
  }

  @Override
  public OkHttpClient get() {
    // Both providers are resolved on each call, and the module's client for that pair is returned.
    return licenseClient(licenseInterceptorProvider.get(), appIdProvider.get());
  }

  public static NetworkModule_LicenseClientFactory create(
      Provider<LicenseInterceptor> licenseInterceptorProvider,
      Provider<Interceptor> appIdProvider) {
    return new NetworkModule_LicenseClientFactory(licenseInterceptorProvider, appIdProvider);
  }

  public static OkHttpClient licenseClient(LicenseInterceptor licenseInterceptor,
      Interceptor appIdInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.licenseClient(licenseInterceptor, appIdInterceptor));
  }
}
