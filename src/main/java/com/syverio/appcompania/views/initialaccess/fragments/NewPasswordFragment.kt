/*
 * Drives the new-password screen. onCreate hands the vssCookie and isEdit navigation arguments to
 * NewPasswordViewModel. onCreateView inflates the layout, logs a pageview, hides the password
 * inputs and wires buttons and observers. N, M, O and H all write into one shared alert banner
 * that fades in, so the latest emission decides its text and color, and P hides it. The inputs
 * appear once T is true. validatePasswords combines T, the first field's validity and
 * passwordsMatch() into S, while validationEnabled limits focus-loss validation of the
 * confirmation field to once per focus gain.
 */
package com.syverio.appcompania.views.initialaccess.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.NewPasswordViewModel
import dagger.hilt.android.AndroidEntryPoint
import unnamed.AnalyticsLogger
import unnamed.BundleBuilder
import unnamed.BaseAccessFragment
import unnamed.FragmentAuthenticationNewPasswordBinding
import unnamed.NewPasswordFragmentArgs
import unnamed.Screen
import unnamed.ScreenTracker

@AndroidEntryPoint(BaseAccessFragment::class)
class NewPasswordFragment : Hilt_NewPasswordFragment() {
    lateinit var binding: FragmentAuthenticationNewPasswordBinding
    private val screenTracker = ScreenTracker()
    private val viewModel: NewPasswordViewModel by viewModels()
    /**
     * Starts true, is set true whenever the confirmation field gains focus, and is cleared on the
     * first focus loss after that.
     */
    private var validationEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // navArgs reads the fragment's arguments bundle, so the values are pushed into the view
        // model on every creation, including after recreation.
        val args: NewPasswordFragmentArgs by navArgs()
        viewModel.setVssCookie(args.vssCookie)
        viewModel.G.setValue(args.isEdit)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        screenTracker.track(viewModel, Screen.NEWPASSWORD_FRAGMENT)
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_authentication_new_password,
            container, false
        )
        binding.viewModel = viewModel
        val context = requireContext()
        val firebaseScreenName =
            getString(R.string.analytics_firebase_new_password_name)
        val firebasePreviousScreenName =
            getString(R.string.analytics_firebase_login_password_name)
        val firebaseFlowScreen =
            getString(R.string.analytics_firebase_login_name)
        // One bundle carries event_name, screen_name and previous_screen, and it is passed to
        // putStringAndLog twice together with the flow key and value.
        val bundle = BundleBuilder.of("event_name", "pageview", "screen_name", firebaseScreenName)
        bundle.putString("previous_screen", firebasePreviousScreenName)
        AnalyticsLogger.putStringAndLog(bundle, "flow", firebaseFlowScreen, context, "pageview", bundle)

        // These postValue calls reach the observers below on a later main-loop pass. An empty H
        // then hides the banner and clears the first field's error.
        viewModel.H.postValue("")
        viewModel.I.postValue("")
        // The inputs start hidden and free of errors, and only the T observer shows them again.
        binding.nuevoPasswordLayout.visibility = View.GONE
        binding.confirmarPasswordLayout.visibility = View.GONE
        binding.nuevoPasswordLabel.visibility = View.GONE
        binding.nuevoPasswordLayout.setError(null)
        binding.confirmarPasswordLayout.setError(null)

        // Submit delegates to changePassword(), while Q controls whether the button is enabled.
        binding.nuevoBotonIngresar.setOnClickListener {
            viewModel.changePassword()
        }
        binding.nuevoPasswordButtonOlvide.setOnClickListener {
            // The false argument is passed to the recovery email destination.
            val action = NewPasswordFragmentDirections.actionNewPasswordFragmentToRecoveryEmailFragment(false)
            findNavController().navigate(action)
        }

        binding.nuevoPasswordButtonSiguiente.setOnClickListener {
            viewModel.onNextClicked(this)
        }


        // This class only ever hides the info view; nothing here shows it.
        binding.nuevoPasswordLayout.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus.not()) {
                binding.nuevoPasswordInfo.visibility = View.GONE
            }
        }
        // A false value does not hide the inputs again, so once revealed they stay visible for
        // this view.
        viewModel.T.observe(viewLifecycleOwner) { toggleFlag ->
            if (toggleFlag) {
                binding.nuevoPasswordLabel.visibility = View.VISIBLE
                binding.nuevoPasswordLayout.visibility = View.VISIBLE
                binding.confirmarPasswordLayout.visibility = View.VISIBLE
            }
        }
        // L and K both write the same layout's error, so whichever emits last wins.
        viewModel.L.observe(viewLifecycleOwner) { error ->
            binding.nuevoPasswordLayout.setError(error)
        }
        viewModel.K.observe(viewLifecycleOwner) { error ->
            binding.nuevoPasswordLayout.error = error
        }
        // N, M and O share one label and container: N uses a fixed parsed color, M and O use
        // white, and each restarts fadeIn from zero opacity.
        viewModel.N.observe(viewLifecycleOwner) { error ->
            binding.nuevoAlertLabel.setTextColor(Color.parseColor("#EB5757"))
            binding.nuevoAlertLabel.setText(error)
            binding.nuevoAlertLayout.visibility = View.VISIBLE
            fadeIn(binding.nuevoAlertLayout)
        }
        viewModel.M.observe(viewLifecycleOwner) { success ->
            binding.nuevoAlertLabel.setTextColor(Color.WHITE)
            binding.nuevoAlertLabel.setText(success)
            binding.nuevoAlertLayout.visibility = View.VISIBLE
            fadeIn(binding.nuevoAlertLayout)
        }
        viewModel.O.observe(viewLifecycleOwner) { warning ->
            binding.nuevoAlertLabel.setTextColor(Color.WHITE)
            binding.nuevoAlertLabel.setText(warning)
            binding.nuevoAlertLayout.visibility = View.VISIBLE
            fadeIn(binding.nuevoAlertLayout)
        }
        // Any value emitted by P hides the banner, whatever that value is.
        viewModel.P.observe(viewLifecycleOwner) {
            binding.nuevoAlertLayout.visibility = View.GONE
        }
        // Enabled means fully opaque, animation on and the cta_bg_color background. Disabled means
        // 30% opacity plus a SRC_ATOP filter on the existing background, if there is one. The view
        // animation is cleared in both cases.
        viewModel.Q.observe(viewLifecycleOwner) {
            binding.nuevoBotonIngresar.isEnabled = it
            binding.nuevoBotonIngresar.alpha = if (it) 1f else 0.3f
            binding.nuevoBotonIngresar.animation = null
            if (it) {
                binding.nuevoBotonIngresar.setAnimationEnable(true)
                val color = ContextCompat.getColor(requireContext(), R.color.cta_bg_color)
                binding.nuevoBotonIngresar.setBackGroundColor(color)
            } else {
                val color = ContextCompat.getColor(requireContext(), R.color.dp70_white)
                binding.nuevoBotonIngresar.background?.colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
            }
        }
        binding.nuevoAlertLayout.setAnimationEnable(false)
        // An invalid value only swaps the icon and leaves any existing error in place.
        viewModel.R.observe(viewLifecycleOwner) { isValid ->

            if (isValid) {
                binding.nuevoPasswordLayout.error = null
                binding.nuevoPasswordLayout.setStartIconDrawable(R.drawable.nuevo_ic_checked)
            } else {
                binding.nuevoPasswordLayout.setStartIconDrawable(R.drawable.nuevo_ic_dot)
            }
        }
        // Non-blank text shows both the banner and the field error. Null, empty or blank text
        // hides the banner and clears the error, although the label text is still set.
        viewModel.H.observe(viewLifecycleOwner) { error ->
            val warning = error.isNullOrBlank().not()
            binding.nuevoAlertLabel.setTextColor(Color.parseColor("#EB5757"))
            binding.nuevoAlertLabel.setText(error)
            if (warning) {
                binding.nuevoPasswordLayout.error = error
                binding.nuevoAlertLayout.visibility = View.VISIBLE
                fadeIn(binding.nuevoAlertLayout)
            } else {
                binding.nuevoPasswordLayout.error = null
                binding.nuevoAlertLayout.visibility = View.GONE
            }
        }
        // Without the error icon, only the error text is shown on the confirmation layout.
        binding.confirmarPasswordLayout.setErrorIconDrawable(null)
        // Done triggers validation but returns false, so the event is not consumed and the
        // editor's default handling still runs.
        binding.confirmarPasswordLayout.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                binding.confirmarPasswordLayout.validate()
                return@setOnEditorActionListener false
            }
            return@setOnEditorActionListener false
        }
        binding.confirmarPasswordLayout.editText?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    this.validationEnabled = true
                }
                // Validation runs only on the first focus loss after a focus gain; further losses
                // are skipped until focus returns.
                if (hasFocus.not() && this.validationEnabled) {
                    this.validationEnabled = false
                    binding.confirmarPasswordLayout.validate()
                    return@OnFocusChangeListener
                }
            }
        // The Boolean result is discarded, but validatePasswords still updates S.
        binding.nuevoAlertLayout.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus.not()) {
                validatePasswords(true)
            }
        }
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    /**
     * Alpha is reset to 0 and animated to 1 over 300 ms. The end listener sets VISIBLE again, so a
     * GONE applied while the animation runs is undone when it finishes. setListener replaces any
     * listener left on this view's animator.
     */
    fun fadeIn(layout: View) {
        layout.alpha = 0f
        layout.visibility = View.VISIBLE
        layout.animate().alpha(1f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                layout.visibility = View.VISIBLE
            }
        })
    }


    fun validatePasswords(showError: Boolean): Boolean {
        var isCurrentValid = binding.nuevoPasswordLayout.validate()
        val passwordsMatch = viewModel.passwordsMatch()
        // I's emptiness decides which error the confirmation layout gets.
        val isCurrentEmpty = viewModel.I.value.isNullOrEmpty()
        if (isCurrentEmpty) {
            if (showError) {
                binding.confirmarPasswordLayout.setError("Campo obligatorio")
            }
            isCurrentValid = false
        } else if (passwordsMatch.not()) {
            if ((viewModel.I.value ?: "").isNotEmpty()) {
                if (showError) {
                    binding.confirmarPasswordLayout.setError("Las contrase\u00f1as deben ser iguales")
                }
            } else {
                binding.confirmarPasswordLayout.setError(null)
            }
        } else {
            binding.confirmarPasswordLayout.setError(null)
        }
        // T.value!! throws if T has never had a value.
        val isValid = viewModel.T.value!! && isCurrentValid && passwordsMatch
        viewModel.S.setValue(isValid)
        return isValid
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }


}
