/*
 * Supplies the Interceptor returned by NetworkModule.INSTANCE.appIdInterceptor(). The factory has
 * no state, so create() returns one shared instance.
 */
package com.taltalia.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class NetworkModule_AppIdInterceptorFactory implements Factory<Interceptor> {
  @Override
  public Interceptor get() {
    return appIdInterceptor();
  }

  public static NetworkModule_AppIdInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Interceptor appIdInterceptor() {
    // A null from the module makes checkNotNullFromProvides throw NullPointerException, so null is
    // never returned to callers.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.appIdInterceptor());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_AppIdInterceptorFactory INSTANCE = new NetworkModule_AppIdInterceptorFactory();
  }
}
