package unnamed

import android.os.Bundle

/** Builds a Bundle of String extras from key, value pairs given in turn. */
object BundleBuilder {
    fun create(vararg keysAndValues: String): Bundle {
        val bundle = Bundle()
        for (i in 0 until keysAndValues.size - 1 step 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1])
        }
        return bundle
    }

    fun of(vararg keysAndValues: String): Bundle = create(*keysAndValues)

    fun createBundle(vararg keysAndValues: String): Bundle = create(*keysAndValues)

    // wallet money screens
    fun build(vararg keysAndValues: String): Bundle = create(*keysAndValues)
}
