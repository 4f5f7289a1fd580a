package unnamed

import io.ktor.client.request.HttpRequest
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Url

/** co3.b(response): the body as text; co3.d(response).a(): the URL the response answers. */
object co3 {
    suspend fun b(response: HttpResponse): String = response.bodyAsText()
    fun d(response: HttpResponse): Request = Request(response.call.request)

    class Request(private val request: HttpRequest) {
        fun a(): Url = request.url
    }
}
