package com.taltalia.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class TaltaLiaApplication : Hilt_TaltaLiaApplication()
