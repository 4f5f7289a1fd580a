package repository.tracer

import unnamed.Environment

class TracerLogs {
    fun print(environment: Environment, string: String) {
        // Prints only in DEV; every other environment drops the message silently.
        if (environment == Environment.DEV) println(string)
    }
}
