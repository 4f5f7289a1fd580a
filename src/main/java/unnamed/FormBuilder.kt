package unnamed

import io.ktor.http.Headers

/** Ktor's multipart FormBuilder under its short name; appendField(name) adds the "name" field. */
class FormBuilder(val builder: io.ktor.client.request.forms.FormBuilder) {
    fun appendField(value: String) = builder.append("name", value)

    fun append(value: ByteArray, headers: Headers) = builder.append("file", value, headers)
}
