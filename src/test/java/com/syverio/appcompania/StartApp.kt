package com.syverio.appcompania

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: opens the app from its launcher under Robolectric (the backend
 * stand-in running), prints the texts of the screen it lands on and writes a PNG of it to
 * target/screen.png. Not part of the test suite. `-Dstart=guest` taps "later" on the access
 * screen; `-Dstart=session` opens it with a saved session (Ana's, from the stand-in's data).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = when (System.getProperty("start")) {
            "guest" -> AppDriver.launchGuest()
            "session" -> AppDriver.launchSignedIn()
            else -> AppDriver.launch()
        }
        println("== screen: ${activity.javaClass.simpleName}")
        AppDriver.lastUnopened?.let { println("== next screen (not in this build yet): ${it.component?.className}") }
        AppDriver.texts(activity).forEach { println("  $it") }
        val png = File("target/screen.png")
        AppDriver.screenshot(activity, png)
        println("== picture: ${png.absolutePath}")
    }
}
