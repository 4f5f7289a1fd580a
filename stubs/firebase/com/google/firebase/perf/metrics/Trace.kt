// Stand-in for Firebase Performance's Trace (see FirebasePerformance.kt): a named timing with its
// attributes and metrics, kept in memory.
package com.google.firebase.perf.metrics

class Trace(val name: String) {

    var startTime = 0L
        private set
    var stopTime = 0L
        private set
    val attributes: MutableMap<String, String> = mutableMapOf()
    val metrics: MutableMap<String, Long> = mutableMapOf()

    fun start() {
        startTime = System.currentTimeMillis()
    }

    fun stop() {
        stopTime = System.currentTimeMillis()
    }

    fun putAttribute(attribute: String, value: String) {
        attributes[attribute] = value
    }

    fun getAttribute(attribute: String): String? = attributes[attribute]

    fun putMetric(metricName: String, value: Long) {
        metrics[metricName] = value
    }

    fun incrementMetric(metricName: String, incrementBy: Long) {
        metrics[metricName] = (metrics[metricName] ?: 0L) + incrementBy
    }
}
