/*
 * Builds MemorialViewModel instances for Dagger, passing each new one a repository taken from its
 * provider.
 */
package com.taltalia.app.ui.memorial;

import com.taltalia.app.data.repository.TaltaLiaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MemorialViewModel_Factory implements Factory<MemorialViewModel> {
  private final Provider<TaltaLiaRepository> repoProvider;

  public MemorialViewModel_Factory(Provider<TaltaLiaRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public MemorialViewModel get() {
    // The repository is fetched on every get call, so the provider's own scoping decides whether
    // instances share one.
    return newInstance(repoProvider.get());
  }

  public static MemorialViewModel_Factory create(Provider<TaltaLiaRepository> repoProvider) {
    return new MemorialViewModel_Factory(repoProvider);
  }

  public static MemorialViewModel newInstance(TaltaLiaRepository repo) {
    return new MemorialViewModel(repo);
  }
}
