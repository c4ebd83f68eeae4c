/*
 * Application class whose @HiltAndroidApp annotation makes it the root of Hilt dependency
 * injection.
 */
package com.taltalia.app

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class TaltaLiaApplication : Hilt_TaltaLiaApplication()
