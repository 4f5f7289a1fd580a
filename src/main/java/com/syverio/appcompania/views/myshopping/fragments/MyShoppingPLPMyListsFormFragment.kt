/*
 * Shows a form with a list-name field, backed by MyListsViewModel. onCreate gets the view model
 * and reads an optional item and item list from the arguments, so it must run before onCreateView
 * uses the view model. onCreateView inflates the data-bound layout, wires the close and save
 * buttons, enables save only for a non-blank name, and subscribes to the lists, error and save
 * results. onResume hides the host's action bar.
 */
package com.syverio.appcompania.views.myshopping.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.OrderItems
import unnamed.BaseBindingFragment
import unnamed.ErrorObserver
import unnamed.FragmentMyListsFormBinding
import unnamed.MyListsViewModel
import unnamed.ProfileAddressObserver
import unnamed.ProfileItemClickListener
import unnamed.ProfileMenuClickListener
import unnamed.QuantitySetterCallback

class MyShoppingPLPMyListsFormFragment : BaseBindingFragment() {
    lateinit var binding: FragmentMyListsFormBinding
    lateinit var viewModel: MyListsViewModel
    var item: OrderItems? = null
    var items: ArrayList<OrderItems>? = null
    var listName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
        // survives configuration changes.
        viewModel = ViewModelProvider(this).get(MyListsViewModel::class.java)
        if (arguments != null) {
            // Safe casts mean a missing key or a value of another type leaves the field null
            // instead of throwing.
            item = requireArguments().get("item") as? OrderItems
            @Suppress("UNCHECKED_CAST")
            items = requireArguments().get("items") as? ArrayList<OrderItems>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_lists_form, container, false)
        viewModel.let { binding.bindViewModel() }
        binding.imageClose.setOnClickListener(ProfileMenuClickListener(this, 1))
        binding.imageClose.visibility = View.VISIBLE
        binding.viewHeader.visibility = View.VISIBLE
        binding.buttonSecondary.visibility = View.INVISIBLE
        // the save button is only enabled while the list name is not blank
        binding.textInputListname.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    // Whitespace-only text counts as empty: "  " trims to length 0 and disables
                    // save, while " a " trims to "a" and enables it; a null editable leaves the
                    // button as it was.
                    if (editable.toString().trim().length == 0) {
                        binding.buttonSave.isEnabled = false
                    } else {
                        binding.buttonSave.isEnabled = true
                    }
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.buttonSave.setOnClickListener(ProfileItemClickListener(this, 4))
        // Tied to viewLifecycleOwner, these observers are removed when the view is destroyed, so a
        // recreated view does not stack duplicates.
        viewModel.listsResult.observe(viewLifecycleOwner, ProfileAddressObserver(this, 1))
        viewModel.error.observe(viewLifecycleOwner, ErrorObserver(this, 26))
        viewModel.saveResult.observe(viewLifecycleOwner, QuantitySetterCallback(this, 27))
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The cast throws if the host is not an AppCompatActivity; when it has no action bar, hide
        // is skipped.
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        supportActionBar?.hide()
    }
}
