/*
 * Shows one presale product's details and lets the user add a single unit of it to a locally held
 * order form. The product comes from this screen's own view model and is drawn by a LiveData
 * observer. Adding is handed to the order-form view model, and the screen reacts to that model's
 * loading flag and to the product model's added flag. onCreateView creates the binding and wires
 * every listener and observer, so the binding must exist before anything else touches it. onResume
 * may start one simulated order-form sync, and the image layout is tightened when the product
 * image is short.
 */
package com.syverio.appcompania.views.preventa

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.doOnLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.preventa.PreventaPdpViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import unnamed.BaseFragment
import unnamed.FragmentPreventaPdpBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class PreventaPdpFragment : BaseFragment() {

    /**
     * Scoped to the hosting activity, so its state is shared with other screens, unlike the two
     * view models below, which live only as long as this fragment.
     */
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    lateinit var binding: FragmentPreventaPdpBinding

    private val pdpViewModel: PreventaPdpViewModel by viewModels()
    private val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()

    /**
     * The German locale groups thousands with dots and uses a comma for decimals, so 1234.5
     * formats as "1.234,5".
     */
    private val decimalFormat = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat

    companion object {
        const val ZERO = 0
    }

    private fun adjustImageConstraints() {
        // doOnLayout waits until the image has been laid out, so measuredHeight holds a real pixel
        // value rather than zero when it is compared.
        binding.imageViewProduct.doOnLayout { view ->
            if (view.measuredHeight < 158) {
                val constraintSet = ConstraintSet()
                // One ConstraintSet is reused: clone replaces its contents, so each layout must be
                // applied before the next clone. The margins 8 and 4 are passed in pixels.
                constraintSet.clone(binding.constraintLayoutImage)
                constraintSet.connect(R.id.imageViewProduct, ConstraintSet.TOP, R.id.constraintLayoutImage, ConstraintSet.TOP, 8)
                constraintSet.connect(R.id.imageViewProduct, ConstraintSet.BOTTOM, R.id.constraintLayoutImage, ConstraintSet.BOTTOM, 8)
                constraintSet.applyTo(binding.constraintLayoutImage)
                constraintSet.clone(binding.constrainTextViewEscanearOtro)
                constraintSet.connect(R.id.textViewEscanearOtro, ConstraintSet.BOTTOM, R.id.constrainTextViewEscanearOtro, ConstraintSet.BOTTOM, 4)
                constraintSet.applyTo(binding.constrainTextViewEscanearOtro)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPreventaPdpBinding.inflate(inflater, container, false)

        binding.buttonBack.setOnClickListener {
            findNavController().navigateUp()
        }

        binding.buttonAddProduct.setOnClickListener {
            // Always adds a quantity of 1. The !! means a tap before presaleProduct holds a value
            // throws a NullPointerException.
            localOrderFormViewModel.addTechPreventaMarcoPolo(pdpViewModel.presaleProduct.value!!, 1)
        }

        binding.textViewEscanearOtro.setOnClickListener {
            val navDirections = PreventaPdpFragmentDirections.actionPreventaPdpFragmentToPreventaScannerFragment()
            findNavController().navigate(navDirections)
        }

        localOrderFormViewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            if (loading == false) {
                if (!binding.groupLoading.isGone) binding.groupLoading.visibility = View.GONE
                else return@observe
            }
        }

        pdpViewModel.added.observe(viewLifecycleOwner) { bool ->
            if (bool){
                val msg = "Producto agregado."
                showMessage(TypeMessage.Success, msg, R.raw.anim_login_loading, null, "Seguir comprando") {
                    findNavController().navigateUp()
                }
            }
        }

        pdpViewModel.presaleProduct.observe(viewLifecycleOwner) { product ->
            if (product.prquantity == ZERO){
                binding.buttonAddProduct.isVisible = product.availablequantity > ZERO
            }

            val valorPorUnidad = product.valorporunidadmedida.toDouble()
            // With prquantity 3, unit "kg" and valorporunidadmedida 1234.5 this reads "3 kg x
            // 1.234,5"; with prquantity 0 and 12 available it reads "12 Disponibles".
            val disponible = if (product.prquantity > ZERO)
                "${product.prquantity} ${product.unit} x ${decimalFormat.format(valorPorUnidad)}"
            else
                "${product.availablequantity} Disponibles"

            val valorParcial = decimalFormat.format(product.partialprice.toDouble())

            binding.textViewNumProduct.text = getString(R.string.text_sku, product.productsku)
            binding.textViewValorParcial.text = getString(R.string.text_currency, valorParcial)
            binding.textViewTitleProduct.text = product.productname
            binding.textViewPriceDisponibles.text = disponible
        }

        // Crear un SpannableString con el texto "Escanear otro"
        val spannableString = SpannableString("Escanear otro")
        // Agregar el estilo de subrayado
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        // Aplicar el nuevo texto con el estilo al TextView
        binding.textViewEscanearOtro.text = spannableString

        // Ajustar constraint de la imagen
        adjustImageConstraints()

       binding.buttonOne.setOnClickListener {
            val navDirections = PreventaPdpFragmentDirections.actionPreventaPdpFragmentToPreventaCartFragment()
            findNavController().navigate(navDirections)
        }

        binding.buttonClose.setOnClickListener {
            findNavController().navigateUp()
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // ready works as a one-shot flag. It is cleared before syncing, so a later resume does not
        // repeat the simulated sync unless the flag is set again.
        if (pdpViewModel.ready) {
            pdpViewModel.ready = false
            localOrderFormViewModel.syncOrderForm(simular = true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BottomNavigationVisibilityUtil.setVisibility(viewLifecycleOwner.lifecycle, homeActivityViewModel, false)
        // Ajustar constraint de la imagen
        adjustImageConstraints()
    }

}
