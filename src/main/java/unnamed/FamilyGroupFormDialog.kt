/*
 * The screen sets mode, the member and the relations before showing the form. They are read when
 * the views are built and again each time their state is restored, so a change takes effect on the
 * next showing. onCreateView binds the field frames, dropdowns and buttons, and
 * onViewStateRestored fills them. save reads the fields back, checks each one, builds one
 * FamilyGroup and hands it to the add or update callback. Closing is left to the caller through
 * dismissDialog.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.models.healthylife.RelationShipCustom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The family-group member form: name, relationship (from the relationships the screen hands over),
 * birth date (AAAA-MM-DD) and gender. Mode 1 adds a member (onAddListAction), mode 2 changes
 * selectedFamilyGroup at selectedPosition (onUpdateListAction); a field left empty or a date that
 * is not one is marked and nothing is handed back. The back icon calls onBackButtonIcon.
 */
class FamilyGroupFormDialog(
    private val onBackButtonIcon: () -> Unit = {},
    private val onAddListAction: (FamilyGroup) -> Unit = {},
    private val onUpdateListAction: (FamilyGroup, Int) -> Unit = { _, _ -> },
) : DialogFragment() {

    // Read by onCreateView for the title and by onViewStateRestored and save; any value other than
    // 2 acts as add.
    var mode: Int = 1
    // Used only in mode 2: it fills the fields, and its id is kept on the saved member.
    var selectedFamilyGroup: FamilyGroup? = null
    var selectedPosition: Int = 0
    // Shown by name and matched back by name in save, so of two relations with the same name the
    // first wins.
    private var relations: List<RelationShipCustom> = emptyList()

    private lateinit var nameLayout: TextInputLayout
    private lateinit var relationshipLayout: TextInputLayout
    private lateinit var birthDateLayout: TextInputLayout
    private lateinit var genderLayout: TextInputLayout
    private lateinit var relationshipDropdown: MaterialAutoCompleteTextView
    private lateinit var genderDropdown: MaterialAutoCompleteTextView

    fun setRelations(list: List<RelationShipCustom>) {
        relations = list
        // Before onCreateView the dropdown does not exist yet; the list is then kept and shown by
        // onViewStateRestored.
        if (this::relationshipDropdown.isInitialized && isAdded) showRelations()
    }

    private fun showRelations() {
        relationshipDropdown.setAdapter(ArrayAdapter(requireContext(), R.layout.dropdown_menu_popup_item, relations.map { it.name }))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_family_group_form, container, false)
        nameLayout = view.findViewById(R.id.nameLayout)
        relationshipLayout = view.findViewById(R.id.relationshipLayout)
        birthDateLayout = view.findViewById(R.id.birthDateLayout)
        genderLayout = view.findViewById(R.id.genderLayout)
        relationshipDropdown = view.findViewById(R.id.relationshipDropdown)
        genderDropdown = view.findViewById(R.id.genderDropdown)
        view.findViewById<TextView>(R.id.formTitle).setText(
            if (mode == 2) R.string.str_healthylife_familygroup_edit_title else R.string.str_healthylife_familygroup_add_title
        )
        view.findViewById<ImageView>(R.id.backButton).setOnClickListener { onBackButtonIcon() }
        view.findViewById<Button>(R.id.saveButton).setOnClickListener { save(genders()) }
        return view
    }

    // Order matters: index 0 maps to FEMALE and index 1 to MALE in both onViewStateRestored and
    // save.
    private fun genders() = listOf(getString(R.string.str_healthylife_gender_f), getString(R.string.str_healthylife_gender_m))

    /**
     * The one form is shown again for every add and edit, and its views get back what they held when
     * it was closed: the fields are set after that, the edited member's or empty, and the lists get
     * fresh adapters with every choice.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val genders = genders()
        val member = selectedFamilyGroup?.takeIf { mode == 2 }
        nameLayout.editText?.setText(member?.name)
        // false keeps the dropdown from filtering and popping up; a relationshipId missing from
        // relations leaves the field empty.
        relationshipDropdown.setText(relations.firstOrNull { it.id == member?.relationshipId }?.name ?: "", false)
        birthDateLayout.editText?.setText(member?.birthDate)
        // E.g. gender MALE shows genders[1]; any other stored value leaves the field empty, which
        // save then rejects.
        genderDropdown.setText(if (member?.gender == "MALE") genders[1] else if (member?.gender == "FEMALE") genders[0] else "", false)
        genderDropdown.setAdapter(ArrayAdapter(requireContext(), R.layout.dropdown_menu_popup_item, genders))
        showRelations()
    }

    private fun save(genders: List<String>) {
        val name = nameLayout.editText?.text?.toString()?.trim().orEmpty()
        val relationship = relations.firstOrNull { it.name == relationshipDropdown.text.toString() }
        val birthDate = birthDateLayout.editText?.text?.toString()?.trim().orEmpty()
        val gender = genderDropdown.text.toString()
        // All four checks run before the return below, so every bad field is marked at once and a
        // corrected one loses its mark.
        nameLayout.error = if (name.isEmpty()) getString(R.string.str_healthylife_familygroup_name_required) else null
        relationshipLayout.error = if (relationship == null) getString(R.string.str_healthylife_field_error) else null
        birthDateLayout.error = if (parseDate(birthDate) == null) getString(R.string.str_healthylife_familygroup_date_error) else null
        genderLayout.error = if (gender !in genders) getString(R.string.str_healthylife_field_error) else null
        if (nameLayout.error != null || relationshipLayout.error != null || birthDateLayout.error != null || genderLayout.error != null) return
        // A null relationship set an error and returned above; in add mode id stays null.
        val member = FamilyGroup(
            id = selectedFamilyGroup?.takeIf { mode == 2 }?.id,
            name = name,
            relationshipId = relationship!!.id,
            birthDate = birthDate,
            gender = if (gender == genders[1]) "MALE" else "FEMALE"
        )
        // The dialog stays open; the callback's owner decides when to call dismissDialog.
        if (mode == 2) onUpdateListAction(member, selectedPosition) else onAddListAction(member)
    }

    /** A birth date written AAAA-MM-DD, not after today. */
    private fun parseDate(text: String): Date? {
        // SimpleDateFormat.parse(String) stops at the first unparsed character and takes one-digit
        // fields, so without this check 2020-1-5 or 2020-01-05abc would pass.
        if (!Regex("\\d{4}-\\d{2}-\\d{2}").matches(text)) return null
        // Not lenient: 2021-02-30 fails instead of rolling over to March 1.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply { isLenient = false }
        // A ParseException gives null; today's date parses to midnight in the default zone, which
        // is not after now, so it is accepted.
        return runCatching { format.parse(text) }.getOrNull()?.takeIf { !it.after(Date()) }
    }

    fun dismissDialog() {
        if (isAdded) dismiss()
    }
}
