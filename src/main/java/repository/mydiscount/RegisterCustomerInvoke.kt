package repository.mydiscount

import io.ktor.client.HttpClient
import unnamed.Environment
import unnamed.RegisterCustomerResponse
import unnamed.RegisterCustomerResult
import unnamed.ServiceError

/**
 * Este método sirve para invocar el servicio de registrar cliente y capturar el error generado
 * por el Webservice.
 *
 * @param environment Objeto de tipo "Environment" que contiene el ambiente a trabajar
 * @param jsonResponse String del JSON con la data en string
 * @param api api a cerrar una vez recibida la respuesta
 * @param success acción realizada en caso de éxito de la verificación
 * @param failure acción realizada en caso de falla de la verificación
 */
internal inline fun MyDiscountRepository.registerCustomerInvoke(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    crossinline success: (RegisterCustomerResult) -> Unit,
    crossinline failure: (List<ServiceError>) -> Unit
) {
    // Logged before decoding, so the raw text is kept even if decoding throws.
    tracer.print(environment, jsonResponse)

    val codec = json
    (codec.decodeFromString<RegisterCustomerResponse>(jsonResponse)).run {
        // Errors alongside a result still mean failure; no errors with a null result calls failure
        // with an empty list.
        if (errors.isEmpty() && result != null) {
            // Closed before the callback runs, in both branches.
            api.close()
            success(result)
        } else {
            api.close()
            failure(errors)
        }
    }
}
