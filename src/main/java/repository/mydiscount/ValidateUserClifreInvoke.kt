package repository.mydiscount

import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.ValidateUserClifreResponse as ValidateUserResponse
import unnamed.ValidateUserResult

/**
 * Este método sirve para invocar el servicio de validar usuario y capturar el error generado
 * por el Webservice.
 *
 * @param jsonResponse String del JSON con la data en string
 * @param api api a cerrar una vez recibida la respuesta
 * @param success acción realizada en caso de éxito de la verificación
 * @param failure acción realizada en caso de falla de la verificación
 */
internal inline fun MyDiscountRepository.validateUserClifreInvoke(
    jsonResponse: String,
    api: HttpClient,
    crossinline success: (ValidateUserResult) -> Unit,
    crossinline failure: (List<ServiceError>) -> Unit
) {
    val codec = json
    (codec.decodeFromString<ValidateUserResponse>(jsonResponse)).run {
        // Errors alongside a result still mean failure; no errors with a null result calls failure
        // with an empty list.
        if (errors.isEmpty() && result != null) {
            // The api is closed in both branches, always before the callback runs.
            api.close()
            success(result)
        } else {
            api.close()
            failure(errors)
        }
    }
}
