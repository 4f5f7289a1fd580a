package unnamed

import androidx.recyclerview.widget.RecyclerView

/** The product rows whose quantities the favourites' cart brings up to date (newlists CartViewModel). */
abstract class PlpAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()
