/*
 * Builds the application-wide Dagger component and injects TaltaLiaApplication with it. The
 * ComponentSupplier is handed to an ApplicationComponentManager, which calls it to build the
 * singleton component with this application as its context module; generatedComponent() returns
 * that component. onCreate injects the application's fields through hiltInternalInject() before
 * super.onCreate, and the injected flag limits this to one injection.
 */
package com.taltalia.app;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/** Hand-written stand-in for what Hilt's processor would generate for @HiltAndroidApp TaltaLiaApplication. */
public abstract class Hilt_TaltaLiaApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerTaltaLiaApplication_HiltComponents_SingletonC.builder()
              .applicationContextModule(new ApplicationContextModule(Hilt_TaltaLiaApplication.this))
              .build();
        }
      });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes first, so the fields are set before super.onCreate and before the rest of a
    // subclass's onCreate runs.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((TaltaLiaApplication_GeneratedInjector) generatedComponent())
          .injectTaltaLiaApplication(UnsafeCasts.<TaltaLiaApplication>unsafeCast(this));
    }
  }
}
