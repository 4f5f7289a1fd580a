package unnamed

import java.text.Normalizer

/**
 * Text of a category or department as the screens compare it: composed form (NFC) and single
 * spaces, so "Tus  marcas" and a decomposed "Tecnologi\u0301a" match their parametrized names.
 */
fun String.normalize(): String =
    Normalizer.normalize(this, Normalizer.Form.NFC).replace(Regex("\\s+"), " ")
