package unnamed

/** A fragment the food home embeds in its own child manager (removed while the screen pauses). */
typealias EmbeddedFragment = androidx.fragment.app.Fragment
