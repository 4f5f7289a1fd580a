/*
 * Builds a header that shows a delivery or pickup line from the stored delivery method and the
 * logged-in user's first name, and forwards taps on its back, search, favorite and address views
 * to listener slots the host fills. Construction inflates the layout, fills the address text once
 * through getAddress, then wires the click handlers. getAddress can be called again later. Each
 * call compares the current street with actualAddress and records in cahngeAddress whether it
 * moved.
 */
package com.syverio.appcompania.views.fashion.utilities

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.syverio.appcompania.R
import unnamed.FashionHeaderBinding
import unnamed.SharedPreferenceUtils
import java.text.Normalizer
import java.util.Locale

class FashionSearch(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet) {

    var mBinding: FashionHeaderBinding? = null

    /**
     * Each slot is called from a click handler wired in init and may stay null, in which case the
     * tap does nothing. The setters below store a wrapper that calls the given listener with this
     * header view.
     */
    var onBackActionListener: (() -> Unit)? = null
    var onCartActionListener: (() -> Unit)? = null
    var onWishlistActionListener: (() -> Unit)? = null
    var onAddressActionListener: (() -> Unit)? = null
    var onSearchActionListener: (() -> Unit)? = null
    // The hosts set the listeners with the tapped view.
    fun setOnBackActionListener(listener: (android.view.View) -> Unit) { onBackActionListener = { listener(this) } }
    fun setOnCartActionListener(listener: (android.view.View) -> Unit) { onCartActionListener = { listener(this) } }
    fun setOnAddressActionListener(listener: (android.view.View) -> Unit) { onAddressActionListener = { listener(this) } }
    fun setOnSearchActionListener(listener: (android.view.View) -> Unit) { onSearchActionListener = { listener(this) } }
    /**
     * The last street seen by getAddress, empty until the first call sets it.
     */
    var actualAddress:String = ""
    /**
     * True only when the latest getAddress call saw a street different from the stored one, except
     * on a guest's first fill.
     */
    var cahngeAddress:Boolean = false
    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with attachToRoot true, so the header's views become children of this
        // ConstraintLayout.
        mBinding = FashionHeaderBinding.inflate(inflater, this, true)
        getAddress()
        mBinding?.btnChangeAddress?.setOnClickListener {
            onAddressActionListener?.invoke()
        }
        mBinding?.imgSearchPageMobileVtex5?.setOnClickListener {
            onSearchActionListener?.invoke()
        }
        mBinding?.imgFavoriteMobileVtex5?.setOnClickListener {
            onWishlistActionListener?.invoke()
        }
        // The address text, the change button and the edit text all lead to the same address
        // listener.
        mBinding?.txtAddress?.setOnClickListener {
            onAddressActionListener?.invoke()
        }
        mBinding?.imgBackspacePageMobileVtex5?.setOnClickListener {
            onBackActionListener?.invoke()
        }
        mBinding?.textInputLayout?.editText?.setOnClickListener {
            onAddressActionListener?.invoke()
        }
    }

    fun getAddress() {
        val deliveryMethod = SharedPreferenceUtils.getDeliveryMethod(context)
        val userName = getUserName()
        var street = ""
        var addressComplement = ""

        // Type "DO" reads the saved address and type "PE" the store. Any other type, or no saved
        // method, shows the no-address string with an empty street. Only street feeds the change
        // check below, while the complement is what the text shows.
        if (deliveryMethod != null) {
            when (deliveryMethod.type) {
                "DO" -> {
                    street = deliveryMethod.address?.street ?: ""
                    addressComplement = deliveryMethod.address?.complement ?: ""
                    if(addressComplement.isEmpty()){


                        addressComplement = context.getString(R.string.general_no_address)
                    }
                }
                "PE" -> {
                     addressComplement = deliveryMethod.store?.complement ?: ""
                    street =deliveryMethod.store?.street?:""
                    if(addressComplement.isEmpty()){

                        addressComplement = context.getString(R.string.general_no_address)
                    }

                }
                else -> {
                    addressComplement = context.getString(R.string.general_no_address)
                    street = ""
                }
            }
        } else {
            addressComplement = context.getString(R.string.general_no_address)
            street = ""
        }

        // A guest's first fill stores the street without flagging a change. Otherwise a differing
        // street flags it: logged in, with actualAddress "" and street "Calle 5", cahngeAddress
        // becomes true, and a second call with "Calle 5" sets it back to false.
        if(actualAddress.ifEmpty { null } == null && !SharedPreferenceUtils.isLoggedIn(context)){

            actualAddress = street
            cahngeAddress =false
        }else if (actualAddress!=street){
            actualAddress = street
            cahngeAddress = true
        }else{
            cahngeAddress =false
        }
        Log.d("FashionHome","ActualAddress: $actualAddress")
        val name = Normalizer.normalize(addressComplement, Normalizer.Form.NFD)
        // Accents are stripped only for the store-name check; the text shown keeps them
        val normalizedAddress = name.replace("\\p{M}".toRegex(), "")
        // There are four messages. A non-empty name picks the logged-in wording, and a complement
        // whose accent-free lowercase form contains the keyword picks the pickup wording over the
        // receive one.
        if (userName.isNotEmpty()) {
            if (normalizedAddress.lowercase(Locale.getDefault()).contains("exito")){
                mBinding?.txtAddress?.text = resources
                    .getString(R.string.search_user_logged_pickup_message,userName,addressComplement)
            }else{
                mBinding?.txtAddress?.text = resources
                    .getString(R.string.search_user_logged_receive_message,userName,addressComplement)
            }

        } else {
            if (normalizedAddress.lowercase(Locale.getDefault()).contains("exito")) {
                mBinding?.txtAddress?.text = resources
                    .getString(R.string.search_user_guest_pickup_message, addressComplement)
            }else{
                mBinding?.txtAddress?.text = resources
                    .getString(R.string.search_user_guest_receive_message, addressComplement)
            }
        }
    }

    /**
     * Returns the title-cased first name, or "" when logged out or when the profile or its first
     * name is missing, which makes getAddress use the guest messages.
     */
    fun getUserName(): String {
        val userName: String

        if (SharedPreferenceUtils.isLoggedIn(context)) {
            // A name is read only when isLoggedIn is true. "ANA maria" becomes "Ana Maria".
            // Splitting on a single space keeps empty pieces, so runs of spaces survive.
            userName = SharedPreferenceUtils.getUserProfile(context)?.firstName?.lowercase()
                ?.split(" ")
                ?.joinToString(" ") { it.replaceFirstChar { ft -> ft.titlecase() } } ?: ""
        } else {
            userName = ""
        }

        return userName
    }
}
