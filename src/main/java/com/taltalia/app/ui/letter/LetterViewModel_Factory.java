package com.taltalia.app.ui.letter;

import com.taltalia.app.data.repository.TaltaLiaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LetterViewModel_Factory implements Factory<LetterViewModel> {
  private final Provider<TaltaLiaRepository> repoProvider;

  public LetterViewModel_Factory(Provider<TaltaLiaRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public LetterViewModel get() {
    // Asks the provider again on every call, so the binding scope of TaltaLiaRepository decides
    // whether instances are shared.
    return newInstance(repoProvider.get());
  }

  public static LetterViewModel_Factory create(Provider<TaltaLiaRepository> repoProvider) {
    return new LetterViewModel_Factory(repoProvider);
  }

  public static LetterViewModel newInstance(TaltaLiaRepository repo) {
    return new LetterViewModel(repo);
  }
}
