package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lobby.LobbyHall
import com.syverio.appcompania.models.lobby.LobbyService
import com.syverio.appcompania.models.lobby.Rows

/** The lobby's halls, one row per Rows entry, each hall sharing the row's width. */
class HallsAdapter(private val listener: Listener) : RecyclerView.Adapter<HallsAdapter.ViewHolder>() {

    interface Listener {
        /** hallPosition is the row's index and itemPosition the hall's index inside it. */
        fun onHallClicked(lobbyHall: LobbyHall, lobbyServiceList: List<LobbyService>, hallPosition: Int, itemPosition: Int)
    }

    /** Rows shown, ordered by position; hidden halls are left out and empty rows dropped. */
    var items: List<Rows> = emptyList()
        set(value) {
            field = value.sortedBy { it.position }
                .map { row -> Rows(row.position, row.halls.filter { it.visible != false }.sortedBy { it.position }) }
                .filter { it.halls.isNotEmpty() }
            notifyDataSetChanged()
        }

    /** The service bar entries, passed along with each hall click. */
    var services: List<LobbyService> = emptyList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: LinearLayout = view.findViewById(R.id.linearLayout_halls)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lobby_hall_row, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = items[position]
        val inflater = LayoutInflater.from(holder.container.context)
        holder.container.removeAllViews()
        row.halls.forEachIndexed { index, hall ->
            val hallView = inflater.inflate(R.layout.item_lobby_hall, holder.container, false)
            hallView.findViewById<TextView>(R.id.textView_hall).text = hall.name ?: ""
            val imageView = hallView.findViewById<ImageView>(R.id.imageView_hall)
            val image = hall.image
            if (!image.isNullOrBlank()) {
                Glide.with(imageView).load(image).into(imageView)
            }
            hallView.setOnClickListener {
                listener.onHallClicked(hall, services, holder.bindingAdapterPosition, index)
            }
            holder.container.addView(hallView)
        }
    }
}
