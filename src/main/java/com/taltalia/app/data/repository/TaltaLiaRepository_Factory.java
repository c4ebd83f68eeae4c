/*
 * Assembles TaltaLiaRepository instances from a TaltaLiaApi, a Gson and a Context, each held as a
 * provider. get() resolves all three at call time and passes them, in constructor order, to
 * newInstance. Because only providers are stored, building the factory creates none of the
 * dependencies; they are resolved on each get().
 */
package com.taltalia.app.data.repository;

import android.content.Context;

import com.google.gson.Gson;
import com.taltalia.app.data.network.TaltaLiaApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaltaLiaRepository_Factory implements Factory<TaltaLiaRepository> {
  private final Provider<TaltaLiaApi> apiProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Context> contextProvider;

  public TaltaLiaRepository_Factory(Provider<TaltaLiaApi> apiProvider,
      Provider<Gson> gsonProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.gsonProvider = gsonProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public TaltaLiaRepository get() {
    return newInstance(apiProvider.get(), gsonProvider.get(), contextProvider.get());
  }

  public static TaltaLiaRepository_Factory create(Provider<TaltaLiaApi> apiProvider,
      Provider<Gson> gsonProvider, Provider<Context> contextProvider) {
    return new TaltaLiaRepository_Factory(apiProvider, gsonProvider, contextProvider);
  }

  /**
   * Being static, this needs no factory instance; get() also builds through it, so both routes
   * construct the repository the same way.
   */
  public static TaltaLiaRepository newInstance(TaltaLiaApi api, Gson gson, Context context) {
    return new TaltaLiaRepository(api, gson, context);
  }
}
