package unnamed

import java.text.Normalizer
import java.util.Locale

/** The text in lower case without accents ("Lácteos" gives "lacteos"), for comparing names. */
fun String.normalize(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
        .lowercase(Locale.ROOT)
