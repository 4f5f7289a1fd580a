package unnamed

/** A prepared request: RequestStatement(builder, client).execute(). */
typealias RequestStatement = io.ktor.client.statement.HttpStatement
