package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.healthylife.RelationShipCustom

/**
 * The family group's members, one row each (name, relationship, birth date) with a delete button:
 * a delete asked for (the button or a swipe) is posted to deleteRequests as the member and its
 * position; selectionChanges gets the number of members after each change.
 */
class FamilyGroupAdapter : RecyclerView.Adapter<FamilyGroupAdapter.MemberHolder>() {

    val members = mutableListOf<FamilyGroup>()

    var relations: List<RelationShipCustom> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val deleteRequests = MutableLiveData<Pair<FamilyGroup, Int>?>()

    val selectionChanges = MutableLiveData<Int>()

    fun submit(list: List<FamilyGroup>) {
        members.clear()
        members.addAll(list)
        notifyDataSetChanged()
        selectionChanges.value = members.size
    }

    /** Asks to delete the member at position. */
    fun requestDelete(position: Int) {
        members.getOrNull(position)?.let { deleteRequests.value = it to position }
    }

    class MemberHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.memberName)
        val relationship: TextView = view.findViewById(R.id.memberRelationship)
        val deleteButton: ImageView = view.findViewById(R.id.deleteButton)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MemberHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_group_member, parent, false))

    override fun getItemCount() = members.size

    override fun onBindViewHolder(holder: MemberHolder, position: Int) {
        val member = members[position]
        holder.name.text = member.name
        val relationship = relations.firstOrNull { it.id == member.relationshipId }?.name ?: member.relationshipId
        holder.relationship.text = listOf(relationship, member.birthDate).filter { it.isNotBlank() }.joinToString(" · ")
        holder.deleteButton.setOnClickListener { requestDelete(holder.bindingAdapterPosition) }
    }
}
