/*
 * Builds the iOS register-user form body as the byte-array variant does: the name field comes
 * first, but the file part comes from base64 text turned into bytes before appending.
 */
package repository.smileid

import unnamed.FormBuilder
import io.ktor.http.HeadersBuilder
import unnamed.RegisterUserIosRequest

internal class SmileIdRepositoryRegisterUserIosApiResponse(
    private val registerUserRequest: RegisterUserIosRequest,
) : (FormBuilder) -> Unit {
    override fun invoke(formBuilder: FormBuilder) {
        formBuilder.appendField(registerUserRequest.name)

        formBuilder.append(
            value = registerUserRequest.fileBase64.decodeBase64ToByteArray(),
            headers = HeadersBuilder().apply {
                append("Content-Disposition", "filename=${registerUserRequest.fileName}")
            }.build()
        )
    }
}
