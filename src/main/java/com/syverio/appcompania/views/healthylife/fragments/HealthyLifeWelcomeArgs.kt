package com.syverio.appcompania.views.healthylife.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

/** The welcome's argument: flag, true when the user is not a healthy-life client yet. */
data class HealthyLifeWelcomeArgs(val flag: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HealthyLifeWelcomeArgs = HealthyLifeWelcomeArgs(bundle.getBoolean("flag", false))
    }
}
