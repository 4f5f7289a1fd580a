package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement

/** ho3(builder, client).b(): sends the request (HttpStatement.execute()). */
class ho3(private val builder: HttpRequestBuilder, private val client: HttpClient) {
    suspend fun b(): HttpResponse = HttpStatement(builder, client).execute()
}
