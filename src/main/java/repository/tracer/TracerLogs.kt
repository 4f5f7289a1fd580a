package repository.tracer

import unnamed.Environment

class TracerLogs {
    fun print(environment: Environment, string: String) {
        // Prints only in DEV; every other environment drops the message silently.
        if (environment == Environment.DEV) println(string)
    }

    /** print under the parameter names the wallet repository passes. */
    fun print(enviromentConfig: Environment, message: String, tag: String = "") = print(enviromentConfig, message)
}
