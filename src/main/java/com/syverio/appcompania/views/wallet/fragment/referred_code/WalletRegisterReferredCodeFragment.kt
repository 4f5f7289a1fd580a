/*
 * Lets the user enter a referral code and pick who gave it (adviser, influencer, or parent or
 * friend), optionally prefilled from a code passed in the navigation arguments. onCreate reads
 * that argument, and onViewCreated copies it into the field and radios before wiring listeners
 * that keep selectedTag and the submit button's enabled state in step with the inputs. Submitting
 * hands a WalletReferredCode back through the fragment result API and pops the back stack.
 */
package com.syverio.appcompania.views.wallet.fragment.referred_code

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.models.wallet.WalletReferredCode
import com.syverio.appcompania.models.wallet.WalletReferredCodeButtonTag
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import unnamed.BaseBindingFragment
import unnamed.FragmentWalletRegisteredReferredCodeBinding
import unnamed.WalletRegisterReferredCodeFragmentArgs

class WalletRegisterReferredCodeFragment: BaseBindingFragment() {

    private lateinit var binding: FragmentWalletRegisteredReferredCodeBinding
    /**
     * Null when the arguments are missing or unreadable; the screen then starts with an empty
     * field and no radio checked.
     */
    private var referredCode: WalletReferredCode? = null
    /**
     * Set only by a checked radio or the prefilled tag; unchecking a radio does not clear it.
     */
    private var selectedTag: WalletReferredCodeButtonTag? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            referredCode = WalletRegisterReferredCodeFragmentArgs.fromBundle(requireArguments()).referredCode
        } catch (e:Exception){
            Log.e("error get arguments code referred",e.toString())
        }
        (activity as WalletActivity).setOverlayVisible(false)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWalletRegisteredReferredCodeBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        referredCode?.let {
            binding.textInputEditTextCell.setText(it.code)

            it.tag?.let {
                // The radios are checked here before their listeners exist, so the tag must be
                // copied into selectedTag by hand.
                selectedTag = it

                when(it){
                    WalletReferredCodeButtonTag.ADVISER -> binding.adviserRadio.isChecked = true
                    WalletReferredCodeButtonTag.INFLUENCER -> binding.influencerRadio.isChecked = true
                    WalletReferredCodeButtonTag.PARENT_OR_FRIEND -> binding.parentOrFriendRadio.isChecked = true
                    else -> {}
                }
            }

            // The setText and radio checks above ran before any listener was attached, so the
            // button state is computed explicitly; a prefilled code with a tag enables submit at
            // once.
            updateSubmitEnabled()
        }

        // The code and who gave it go back to the form ("referred").
        binding.submitButton.setOnClickListener { view ->
            val code = WalletReferredCode(selectedTag, binding.textInputEditTextCell.text.toString())
            // The result key and bundle key must match what the receiving screen listens for.
            setFragmentResult("referred", bundleOf("referredCode" to code))
            findNavController().popBackStack()
        }

        binding.adviserRadio.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) selectedTag = WalletReferredCodeButtonTag.ADVISER
            updateSubmitEnabled()
        }

        binding.influencerRadio.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) selectedTag = WalletReferredCodeButtonTag.INFLUENCER
            updateSubmitEnabled()
        }

        binding.parentOrFriendRadio.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) selectedTag = WalletReferredCodeButtonTag.PARENT_OR_FRIEND
            updateSubmitEnabled()
        }

        // Recomputes on each edit, so clearing the field disables submit again.
        binding.textInputEditTextCell.addTextChangedListener(object: TextWatcher{

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitEnabled()
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        // Going on without a code: back to the form, nothing sent.
        binding.continueButton.setOnClickListener { view -> findNavController().popBackStack() }


    }

    private fun updateSubmitEnabled(){
        // Submit is enabled only when one of the three radios is checked and the field is
        // non-empty; for example, code "ABC" with no radio checked leaves it disabled.
        val isReasonSelected = binding.adviserRadio.isChecked
                || binding.influencerRadio.isChecked
                || binding.parentOrFriendRadio.isChecked
        val isCodeFilled = !binding.textInputEditTextCell.text.isNullOrEmpty()

        binding.submitButton.isEnabled = isReasonSelected && isCodeFilled
    }

}
