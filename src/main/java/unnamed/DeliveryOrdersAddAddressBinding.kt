/*
 * Binds the add-address layout to its view model. It holds the layout's views, registers in init a
 * two-way link for the street and observers for the chosen department and the department list, and
 * redraws both lists in render. render shows the chosen department's name in cityInput and gives
 * departmentInput an adapter holding that department's cities. The adapter is rebuilt only when
 * the department or its city count changes, so later renders keep the city the user picked.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Filter
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersAddAddressViewModel

/**
 * Binding of fragment_delivery_orders_add_address: the department list (cityInput, filled by the
 * screen with the view model's departments), the city list (departmentInput: the chosen
 * department's cities, as addresses whose id is the city's code), the street (txtAddress, bound
 * both ways to the view model's complement) and the buttons.
 */
class DeliveryOrdersAddAddressBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /**
     * Each view is looked up once at construction; a layout without one of these ids fails here,
     * since the fields are non-null.
     */
    val ConstraintLayoutContainer: View = root.findViewById(R.id.ConstraintLayoutContainer)
    val cityInputLayout: View = root.findViewById(R.id.cityInputLayout)
    val cityInput: AutoCompleteTextView = root.findViewById(R.id.cityInput)
    val departmentInput: AutoCompleteTextView = root.findViewById(R.id.departmentInput)
    val addressInputLayout: View = root.findViewById(R.id.addressInputLayout)
    val txtAddress: EditText = root.findViewById(R.id.txtAddress)
    val saveButton: Button = root.findViewById(R.id.saveButton)
    val backButton: Button = root.findViewById(R.id.backButton)

    /**
     * Department whose cities the current adapter holds; null until the first build.
     */
    private var shownDepartment: String? = null

    /**
     * Each assignment, null included, calls bindViewModel.
     */
    var viewModel: DeliveryOrdersAddAddressViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    /**
     * These lambdas read viewModel when they run, so they can be registered while it is still
     * null.
     */
    init {
        twoWay(txtAddress, { viewModel?.complement })
        observe { viewModel?.selectedCity }
        observe { viewModel?.cityList }
    }

    /** The chosen department shows in its field, and its cities fill the city list. */
    override fun render() {
        val model = viewModel ?: return
        val department = model.selectedCity.value?.name
        // setText with filter false updates the field without filtering or opening its dropdown;
        // the equality check skips redundant writes.
        if (cityInput.text.toString() != department.orEmpty()) cityInput.setText(department.orEmpty(), false)
        // Departments are matched by name; with no match or no list, cities is empty.
        val cities = model.cityList.value?.firstOrNull { it.name == department }?.cities.orEmpty()
        // A null adapter compares null to the size and forces a build. Example: department "A"
        // stays, its list grows from 0 to 3 cities, so the counts differ and the adapter is
        // rebuilt.
        if (department != shownDepartment || departmentInput.adapter?.count != cities.size) {
            shownDepartment = department
            // The old city no longer belongs to the new list, so the field is cleared.
            departmentInput.setText("", false)
            departmentInput.setAdapter(CityAdapter(root.context, cities.map { Address(id = it.code, city = it.cityName, postalCode = it.postalCode) }))
        }
    }

    /** The cities of a department, shown (and completed) by their names. */
    private class CityAdapter(context: Context, private val cities: List<Address>) :
        ArrayAdapter<Address>(context, android.R.layout.simple_dropdown_item_1line, cities) {
        /**
         * Without this the row would show the Address's toString instead of the city name.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            (super.getView(position, convertView, parent) as TextView).apply { text = getItem(position)?.city }

        /**
         * Dropdown rows use the same layout and city text.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View = getView(position, convertView, parent)

        /**
         * Ignores what is typed and always offers every city, so the list never narrows or
         * changes.
         */
        private val all = object : Filter() {
            override fun performFiltering(constraint: CharSequence?) = FilterResults().apply { values = cities; count = cities.size }
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) = notifyDataSetChanged()
            // The chosen row writes its city name into the field.
            override fun convertResultToString(resultValue: Any?): CharSequence = (resultValue as? Address)?.city.orEmpty()
        }

        override fun getFilter(): Filter = all
    }

    companion object {
        /**
         * The constructor is private, so bindings are made only here.
         */
        fun bind(view: View, bindingComponent: DataBindingComponent?) = DeliveryOrdersAddAddressBinding(bindingComponent, view)
    }
}
