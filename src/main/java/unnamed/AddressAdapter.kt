package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/**
 * The profile's my-addresses list: each saved address with its name, its street and city, and a
 * mark on the default one. items holds the addresses shown, header whether there are none, and
 * liveData the address last tapped (its options are offered).
 */
class AddressAdapter(private val addresses: ArrayList<Address>) : RecyclerView.Adapter<AddressAdapter.ViewHolder>() {

    val items = MutableLiveData<List<Address>>()
    val header = MutableLiveData<Boolean>()
    val liveData = MutableLiveData<Address?>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.textView_myAddressName)
        val line: TextView = view.findViewById(R.id.textView_myAddressLine)
        val mark: View = view.findViewById(R.id.textView_myAddressDefault)
    }

    /** Shows these addresses. */
    fun update(list: List<Address>) {
        addresses.clear()
        addresses.addAll(list)
        notifyDataSetChanged()
        items.value = addresses.toList()
        header.value = addresses.isEmpty()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_my_address, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val address = addresses[position]
        holder.name.text = address.addressName.orEmpty()
        holder.line.text = address.formattedAddress.orEmpty()
        holder.mark.visibility = if (address.isDefault == true) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { liveData.value = address }
    }

    override fun getItemCount() = addresses.size
}
