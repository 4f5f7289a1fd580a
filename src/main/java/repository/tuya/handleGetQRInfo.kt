/*
 * Decodes a QR-info JSON body and closes the HTTP client before calling exactly one callback. A
 * code of 400 fails with a fixed message. Otherwise success gets the payload's info only when
 * there are no errors, the payload exists, it is marked valid and its info is present.
 */
package repository.tuya

import io.ktor.client.HttpClient
import unnamed.QrInfo
import unnamed.QrInfoResponse
import unnamed.ServiceError

internal fun TuyaRepository.handleGetQRInfo(
    jsonResponse: String,
    api: HttpClient,
    success: (QrInfo) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    val response: QrInfoResponse = json.let {
        it.decodeFromString<QrInfoResponse>(jsonResponse)
    }
    // The code is checked before the errors or the payload are looked at.
    when (response.code) {
        400 -> {
            api.close()
            // A one-item list with a fixed Spanish message replaces whatever errors were decoded.
            failure(
                List(1) {
                    ServiceError("400", "El código Qr no es valido")
                }
            )
        }
        else -> {
            if (response.errors.none()) {
                val qrInfo = response.payload?.info
                when {
                    // An invalid payload or missing info sends the decoded errors, which may be an
                    // empty list, to failure.
                    response.payload == null ||
                            !response.payload.valid ||
                            qrInfo == null -> {
                        api.close()
                        failure(response.errors)
                    }
                    else -> {
                        api.close()
                        success(qrInfo)
                    }
                }
            } else {
                api.close()
                failure(response.errors)
            }
        }
    }
}
