/*
 * Acts as a FormBuilder block for registering a user: when invoked, it writes the request's name
 * field and then its file part.
 */
package repository.smileid

import unnamed.FormBuilder
import io.ktor.http.HeadersBuilder
import unnamed.RegisterUserRequest

internal class SmileIdRepositoryRegisterUserApiResponse(
    private val registerUserRequest: RegisterUserRequest,
) : (FormBuilder) -> Unit {
    override fun invoke(formBuilder: FormBuilder) {
        formBuilder.appendField(registerUserRequest.name)

        formBuilder.append(
            value = registerUserRequest.fileBytes,
            headers = HeadersBuilder().apply {
                // The file part carries only the file name in its Content-Disposition header.
                append("Content-Disposition", "filename=${registerUserRequest.fileName}")
            }.build()
        )
    }
}
