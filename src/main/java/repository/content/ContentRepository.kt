/*
 * Wraps a set of HTTP endpoints behind callback-style methods: recipes by id, by category, all
 * recipes, recipe of the day, local date-time with and without seconds, recipe categories, cities
 * and dependencies. Each public method returns at once after launching a coroutine on the
 * inherited scope with the IO dispatcher. That coroutine builds a fresh client, takes its URL from
 * an environment-based builder, sends a GET (or a JSON POST for the two dependency calls) with two
 * credential headers and reads the body as text. It then switches to Main and hands the raw text,
 * the still-open client and both callbacks to a matching handler. Any exception on the way closes
 * the client here and reports one generic ServiceError through failure on Main.
 */
package repository.content

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import repository.tracer.TracerLogs
import unnamed.BaseRecipeCallback
import unnamed.BaseRepository
import unnamed.CategorysRecipes
import unnamed.CoroutineResultHelper
import unnamed.Dependency
import unnamed.DependencyById
import unnamed.DependencyIdRequest
import unnamed.Environment
import unnamed.LocalDateTime
import unnamed.Position
import unnamed.Recipe
import unnamed.ServiceError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString

/**
 * The constructor takes nothing; scope, json, the URL builders and the handle...Response methods
 * used below are not defined in this class, so it only orchestrates the request, the error path
 * and the thread switches.
 */
class ContentRepository(
) : BaseRepository(), BaseRecipeCallback {

    /**
     * Shared by every request method; because it is a public var, a caller can replace it, and
     * since each call reads the field only when it reaches its trace step, a swap also affects
     * requests already in flight.
     */
    var tracer = TracerLogs()

    /**
     * Builds the list every catch block reports: always exactly one ServiceError with code "1" and
     * a message that embeds the exception text. With message "timeout" the text ends in ":
     * timeout"; with a null message, string templating inserts the word null.
     */
    private fun getGenericError(exception: Exception): List<ServiceError> =
        List(1) {
            ServiceError(
                "1",
                "Ha ocurrido un error con la conexi\u00f3n: ${exception.message}"
            )
        }


    fun getRecipesById(
        enviroment: Environment, iAccessTokenBearer: String, accessToken: String,
        id: String, partnerId: String, success: ((Recipe) -> Unit),
        failure: ((List<ServiceError>) -> Unit)
    ) {
        // Nothing is returned; results arrive only through success or failure, and cancelling
        // scope stops the request before either may run.
        scope.launch(Dispatchers.IO) {
            // A new client per call; on the success path it goes to the handler still open, while
            // the catch block below closes it itself.
            val httpClient: HttpClient = CoroutineResultHelper().client
            val url = getRecipesIdUrl(enviroment, id)
            try {
                // get suspends until the response arrives; a network error thrown here skips
                // tracing and goes straight to the catch block.
                val result = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    // Two separate credentials: with iAccessTokenBearer "abc" this header reads
                    // "Bearer abc", whereas AuthorizationAPP carries accessToken unchanged.
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                }
                // Reading the body is inside try, so an error while reading is also reported
                // through failure.
                val resultString = result.bodyAsText()
                // Runs only after the body was read, so requests that throw are never traced here;
                // partnerId goes only to the tracer and is not sent with the request.
                tracer.print(enviroment, partnerId)

                // The handler, and through it success or failure, runs on the Main dispatcher
                // while the IO coroutine waits for it to return.
                withContext(Dispatchers.Main) {
                    // The qualified this points at the repository rather than the CoroutineScope
                    // receiver of the withContext block.
                    this@ContentRepository.handleRecipesResponse(
                        enviroment,
                        resultString,
                        httpClient,
                        success,
                        failure
                    )
                }
            } catch (e: Exception) {
                // The exception is not rethrown, so after failure runs the launched coroutine ends
                // normally.
                httpClient.close()
                // This failure call runs on Main, as the success path does.
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }


    /**
     * Same flow as getRecipesById, but the URL is keyed by idCategory; the result still reaches
     * success as a single Recipe.
     */
    fun getRecipesByCategory(
        enviroment: Environment, iAccessTokenBearer: String, accessToken: String,
        idCategory: String, partnerId: String, success: ((Recipe) -> Unit),
        failure: ((List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient: HttpClient = CoroutineResultHelper().client
            val url = getRecipesByCategoryUrl(enviroment, idCategory)
            try {
                val result = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                }
                val resultString = result.bodyAsText()
                tracer.print(enviroment, partnerId)

                withContext(Dispatchers.Main) {
                    this@ContentRepository.handleRecipesResponse(
                        enviroment,
                        resultString,
                        httpClient,
                        success,
                        failure
                    )
                }
            } catch (e: Exception) {
                httpClient.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Unfiltered variant: the URL depends only on the environment, and the same recipe handler as
     * the two lookups above parses the body.
     */
    fun getRecipes(
        enviroment: Environment, iAccessTokenBearer: String, accessToken: String,
        partnerId: String, success: ((Recipe) -> Unit),
        failure: ((List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient: HttpClient = CoroutineResultHelper().client
            val url = getRecipesUrl(enviroment)
            try {
                val result = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                }
                val resultString = result.bodyAsText()
                tracer.print(enviroment, partnerId)

                withContext(Dispatchers.Main) {
                    this@ContentRepository.handleRecipesResponse(
                        enviroment,
                        resultString,
                        httpClient,
                        success,
                        failure
                    )
                }
            } catch (e: Exception) {
                httpClient.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Differs from getRecipes only in its URL builder and handler.
     */
    fun getRecipeOfDay(
        enviroment: Environment, iAccessTokenBearer: String, accessToken: String,
        partnerId: String, success: ((Recipe) -> Unit),
        failure: ((List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient: HttpClient = CoroutineResultHelper().client
            val url = getRecipeOfDayUrl(enviroment)
            try {
                val result = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                }
                // Here the trace runs before the body is read, so a response whose body then fails
                // to read has already been traced, unlike the recipe lookups above.
                tracer.print(enviroment, partnerId)
                val resultString = result.bodyAsText()

                withContext(Dispatchers.Main) {
                    this@ContentRepository.handleRecipeOfDayResponse(
                        enviroment,
                        resultString,
                        httpClient,
                        success,
                        failure
                    )
                }
            } catch (e: Exception) {
                httpClient.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * success receives a LocalDateTime built by the handler from the raw body; the request carries
     * no parameters besides the environment and headers.
     */
    fun getLocalDateTime(
        enviroment: Environment, iAccessTokenBearer: String, accessToken: String,
        partnerId: String, success: ((LocalDateTime) -> Unit),
        failure: ((List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient: HttpClient = CoroutineResultHelper().client
            val url = getLocalDateTimeUrl(enviroment)
            try {
                val result = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                }
                tracer.print(enviroment, partnerId)
                val resultString = result.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@ContentRepository.handleLocalDateTimeResponse(
                        enviroment,
                        resultString,
                        httpClient,
                        success,
                        failure
                    )
                }
            } catch (e: Exception) {
                httpClient.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Same request shape as getLocalDateTime; only the URL builder and the handler differ.
     */
    fun getLocalDateTimeWithSeconds(
        enviroment: Environment, iAccessTokenBearer: String, accessToken: String,
        partnerId: String, success: ((LocalDateTime) -> Unit),
        failure: ((List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient: HttpClient = CoroutineResultHelper().client
            val url = getLocalDateTimeWithSecondsUrl(enviroment)
            try {
                val result = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                }
                tracer.print(enviroment, partnerId)
                val resultString = result.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@ContentRepository.handleLocalDateTimeWithSecondsResponse(
                        enviroment,
                        resultString,
                        httpClient,
                        success,
                        failure
                    )
                }
            } catch (e: Exception) {
                httpClient.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Traces after reading the body, like the recipe lookups, and hands the text to the categories
     * handler.
     */
    fun getCategorysRecipes(
        enviroment: Environment, iAccessTokenBearer: String, accessToken: String,
        partnerId: String, success: ((CategorysRecipes) -> Unit),
        failure: ((List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient: HttpClient = CoroutineResultHelper().client
            val url = getCategoryRecipesUrl(enviroment)
            try {
                val result = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                }
                val resultString = result.bodyAsText()
                tracer.print(enviroment, partnerId)
                withContext(Dispatchers.Main) {
                    this@ContentRepository.handleCategorysRecipesResponse(
                        enviroment,
                        resultString,
                        httpClient,
                        success,
                        failure
                    )
                }
            } catch (e: Exception) {
                httpClient.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Takes no partnerId, and its handler receives no environment argument, only the text, the
     * client and the callbacks.
     */
    fun getCities(
        environment: Environment, iAccessTokenBearer: String, accessToken: String,
        success: ((List<String>) -> Unit),
        failure: ((List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient: HttpClient = CoroutineResultHelper().client
            val url = getCitiesUrl(environment)
            try {
                val result = httpClient.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                }
                val resultString = result.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@ContentRepository.handleCitiesResponse(
                        resultString,
                        httpClient,
                        success,
                        failure
                    )
                }
            } catch (e: Exception) {
                // This method traces only on error, passing the exception message where the others
                // pass partnerId; a null message skips the trace entirely.
                e.message?.let {
                    tracer.print(environment, it)
                }
                httpClient.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Sends a POST whose JSON body is the serialized Position and, unlike the GET methods, sends
     * partnerId as a request header; nothing is traced on any path.
     */
    fun getDependencies(
        enviroment: Environment, iAccessTokenBearer: String, accessToken: String,
        position: Position,
        partnerId: String,
        success: ((List<Dependency>) -> Unit),
        failure: ((List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val httpClient: HttpClient = CoroutineResultHelper().client
            val url = getDependenciesUrl(enviroment)
            try {
                // Encoding sits inside try, so a serialization error closes the client and reaches
                // failure like a network error.
                val body = json.encodeToString(position)
                val result = httpClient.post(url) {
                    accept(ContentType.Application.Json)
                    // The body is already a JSON string, so this header tells the server how to
                    // read the text set below.
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                }
                val resultString = result.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@ContentRepository.handleDependenciesResponse(
                        enviroment,
                        resultString,
                        httpClient,
                        success,
                        failure
                    )
                }
            } catch (e: Exception) {
                httpClient.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * failure here takes an extra Int besides the error list, and there is no partnerId or
     * tracing.
     */
    fun getDependenciesById(
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        dependencyId: DependencyIdRequest,
        success: ((DependencyById) -> Unit),
        failure: ((List<ServiceError>, Int) -> Unit)
    ) {
        // This runs in scope like the other calls. Cancelling scope also cancels this request.
        scope.launch(Dispatchers.IO) {
            val httpClient: HttpClient = CoroutineResultHelper().client
            // This one-argument call resolves to the URL builder of that name, not to this method,
            // which takes six parameters.
            val url = getDependenciesById(environment)
            try {
                val body = json.encodeToString(dependencyId)
                val result = httpClient.post(url) {
                    // Only the content type is set; this request sends no accept header, unlike
                    // the other methods.
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    setBody(body)
                }
                val resultString = result.bodyAsText()
                withContext(Dispatchers.Main) {
                    this@ContentRepository.handleDependencyByIdResponse(
                        environment,
                        resultString,
                        httpClient,
                        success,
                        failure
                    )
                }
            } catch (e: Exception) {
                httpClient.close()
                // Every exception caught here is reported with 500, whether it came from the
                // network, encoding or reading; this method itself never passes another value.
                withContext(Dispatchers.Main) { failure(getGenericError(e), 500) }
            }
        }
    }
}
