package unnamed

/** The backend environment as the discount repositories name it: the same enum as Environment. */
typealias EnvironmentConfig = Environment
