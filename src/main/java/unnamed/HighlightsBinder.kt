package unnamed

import com.syverio.appcompania.models.myshopping.alimentos.Highlight

/** Binds the food home's highlights; a tapped one goes to its listener. */
class HighlightsBinder {
    interface OnHighlightClickListener {
        fun onHighlightClick(item: Highlight)
    }
}
