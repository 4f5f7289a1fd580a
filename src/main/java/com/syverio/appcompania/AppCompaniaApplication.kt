package com.syverio.appcompania

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/** The app's Application: Hilt's component root. */
@HiltAndroidApp(Application::class)
class AppCompaniaApplication : Hilt_AppCompaniaApplication()
