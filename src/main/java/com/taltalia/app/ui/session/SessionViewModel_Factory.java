/*
 * Builds SessionViewModel instances for Dagger from four providers: repository, storage service,
 * Gson and an application Context. Each get call takes a value from every provider and hands them
 * to newInstance, which calls the constructor in that fixed order.
 */
package com.taltalia.app.ui.session;

import android.content.Context;

import com.google.gson.Gson;
import com.taltalia.app.data.repository.TaltaLiaRepository;
import com.taltalia.app.data.storage.StorageService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionViewModel_Factory implements Factory<SessionViewModel> {
  private final Provider<TaltaLiaRepository> repoProvider;

  private final Provider<StorageService> storageProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Context> appContextProvider;

  public SessionViewModel_Factory(Provider<TaltaLiaRepository> repoProvider,
      Provider<StorageService> storageProvider, Provider<Gson> gsonProvider,
      Provider<Context> appContextProvider) {
    this.repoProvider = repoProvider;
    this.storageProvider = storageProvider;
    this.gsonProvider = gsonProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public SessionViewModel get() {
    // Arguments follow the constructor's parameter order. The four types all differ, so a swapped
    // pair would fail to compile rather than misroute a dependency.
    return newInstance(repoProvider.get(), storageProvider.get(), gsonProvider.get(), appContextProvider.get());
  }

  /**
   * Static wrapper around the constructor. It stores the providers without calling them, so no
   * dependency is built until get runs.
   */
  public static SessionViewModel_Factory create(Provider<TaltaLiaRepository> repoProvider,
      Provider<StorageService> storageProvider, Provider<Gson> gsonProvider,
      Provider<Context> appContextProvider) {
    return new SessionViewModel_Factory(repoProvider, storageProvider, gsonProvider, appContextProvider);
  }

  public static SessionViewModel newInstance(TaltaLiaRepository repo, StorageService storage,
      Gson gson, Context appContext) {
    return new SessionViewModel(repo, storage, gson, appContext);
  }
}
