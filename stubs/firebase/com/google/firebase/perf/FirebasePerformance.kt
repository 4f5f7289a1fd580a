// Stand-in for the Firebase Performance Monitoring SDK, written for this project: the SDK sends
// its traces to Google's servers, which are not reached from here. It keeps the app's traces in
// memory, with the calls the app makes.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {

    /** Every trace made so far, oldest first. */
    val traces: MutableList<Trace> = mutableListOf()

    fun newTrace(name: String): Trace = Trace(name).also { synchronized(traces) { traces.add(it) } }

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance
    }
}
