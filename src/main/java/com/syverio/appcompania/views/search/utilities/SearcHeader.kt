/*
 * A header view that inflates its own layout, themes it in one of two styles chosen by an XML
 * attribute, and shows a label built from the stored delivery method and user profile. The
 * constructor reads the style attribute, inflates the binding, applies colors and drawables for
 * that style, and then calls getAddress. getAddress reads shared preferences, records whether the
 * address changed since its previous call, and picks one of four label messages. Colors are
 * applied only during construction, so setCustomStyle afterwards changes only how setSearchKeyword
 * behaves.
 */
package com.syverio.appcompania.views.search.utilities

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import java.text.Normalizer
import java.util.Locale
import unnamed.AddressData
import unnamed.SharedPreferenceUtils
import unnamed.ShoppingHeaderBinding

class SearcHeader constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Last address shown, kept so the next getAddress call can detect a change; an empty title
     * means nothing has been loaded yet.
     */
    var actualAddress: AddressData = AddressData(title = "")

    /**
     * Rewritten on every getAddress call: true only when title, city or department differ from the
     * previous call.
     */
    var cahngeAddress: Boolean = false

    /**
     * Stays null if reading the attribute throws; then neither style branch below matches and no
     * style colors are applied.
     */
    var customStyle: Int? = null
    val MYSHOPPING_STYLE: Int = 0

    var FASHION_STYLE: Int = 1

    var mBinding: ShoppingHeaderBinding? = null

    init {
        try {
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SearcHeader, 0, 0)
            // Falls back to MYSHOPPING_STYLE when the layout does not set the attribute.
            customStyle = typedArray.getInteger(R.styleable.SearcHeader_customStyle, MYSHOPPING_STYLE)
            typedArray.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as (LayoutInflater)
        val mInflater = inflater
        // attachToRoot is true, so the inflated views become children of this layout.
        mBinding = ShoppingHeaderBinding.inflate(mInflater, this, true)
        // The end icon stays hidden until setSearchKeyword receives a non-empty keyword.
        mBinding?.inputLayout?.isEndIconVisible = false

        when (customStyle) {
            MYSHOPPING_STYLE -> {
                mBinding?.topBackground?.setBackgroundColor(resources.getColor(R.color.color_primary))
                mBinding?.bottomBackground?.setBackgroundColor(resources.getColor(R.color.color_primary))
                mBinding?.addressLabel?.setTextColor(resources.getColor(R.color.color_white))
                mBinding?.inputLayout?.background = resources.getDrawable(R.drawable.background_search_edittext)
                mBinding?.divider?.visibility = View.GONE
                mBinding?.deliveryBackground?.background = resources.getDrawable(R.drawable.background_delivery_method)
                mBinding?.searchField?.background = resources.getDrawable(R.drawable.background_searchview)
                mBinding?.searchIcon?.setColorFilter(Color.parseColor("#FFE800"))
                mBinding?.addressLabel?.setCompoundDrawablesWithIntrinsicBounds( null, null, resources.getDrawable(R.drawable.ic_pen_solid_yellow), null )
            }

            FASHION_STYLE -> {
                mBinding?.topBackground?.setBackgroundColor(resources.getColor(R.color.color_white))
                mBinding?.bottomBackground?.setBackgroundColor(resources.getColor(R.color.color_white))
                mBinding?.addressLabel?.setTextColor(resources.getColor(R.color.color_gray15))
                mBinding?.inputLayout?.background = resources.getDrawable(R.drawable.background_search_edittext_border)
                mBinding?.divider?.visibility = View.GONE
                mBinding?.deliveryBackground?.setBackgroundColor(resources.getColor(R.color.color_white))
                mBinding?.searchField?.background = null
                mBinding?.searchIcon?.colorFilter = null
                mBinding?.addressLabel?.setCompoundDrawablesWithIntrinsicBounds( null, null, resources.getDrawable(R.drawable.ic_pen_solid), null )
            }
        }

        // Must run after inflation because it writes into mBinding's label.
        getAddress()
    }

    fun setCustomStyle(custom: Int) {
        customStyle = custom
        invalidate()
        requestLayout()
    }

    fun getAddress(){
        val address: DeliveryMethodsModel? = SharedPreferenceUtils.getDeliveryMethod(context)
        val userName: String = getUserName()

        // Kept when the address is null or its type matches neither code below.
        var addressText: String = context.getString(R.string.general_no_address)
        if(address == null){
            addressText = context.getString(R.string.general_no_address)
        }else{
            when(address.type){
                "DO" -> {
                    addressText = if(address.address == null){
                        context.getString(R.string.general_no_address)
                    }else{
                        "${address.address?.address.orEmpty().ifEmpty { context.getString(R.string.general_no_address) }}"
                    }
                }
                "PE" -> {
                    addressText = if(address.store == null){
                        context.getString(R.string.general_no_address)
                    }else{
                        "${address.store?.complement.orEmpty().ifEmpty { context.getString(R.string.general_no_address) }}"
                    }
                }
            }
        }

        // First load for a non-guest user: take the current address without flagging a change
        if(actualAddress.title?.isEmpty() == true && !SharedPreferenceUtils.isGuestUser(context)){
            actualAddress = actualAddress.copy(title = addressText, department = address?.address?.state, city = address?.address?.city)
            cahngeAddress = false
        }

        // For a non-guest's first call, the block above already copied the values, so this
        // comparison matches and the flag ends false. A guest's first call starts from an empty
        // title, so the flag is true unless addressText is empty and city and state are null.
        if(actualAddress.title != addressText || actualAddress.city != address?.address?.city || actualAddress.department != address?.address?.state){
            actualAddress = actualAddress.copy(title = addressText, department = address?.address?.state, city = address?.address?.city)
            cahngeAddress = true
        }else{
            cahngeAddress = false
        }


        Log.d("ShoppingHome", "ActualAddress: ${actualAddress.title}")

        // NFD splits accented letters into a base letter plus combining marks, and removing \p{M}
        // drops those marks, e.g. "é" becomes "e", so the keyword check ignores accents.
        val addressNoAccents = Normalizer.normalize(addressText, Normalizer.Form.NFD).replace("\\p{M}".toRegex(), "")
        // A non-empty name means a logged-in user with a profile; the keyword then selects the
        // pickup message instead of the receive message.
        if(userName.length > 0){
            if(addressNoAccents.lowercase(Locale.getDefault()).contains("exito")){
                mBinding?.addressLabel?.setText(resources.getString(R.string.search_user_logged_pickup_message, userName, addressText))
            }else{
                mBinding?.addressLabel?.setText(resources.getString(R.string.search_user_logged_receive_message, userName, addressText))
            }
        }else{
            if(addressNoAccents.lowercase(Locale.getDefault()).contains("exito")){
                mBinding?.addressLabel?.setText(resources.getString(R.string.search_user_guest_pickup_message, addressText))
            }else{
                mBinding?.addressLabel?.setText(resources.getString(R.string.search_user_guest_receive_message, addressText))
            }
        }
    }

    fun setSearchKeyword(searchKeyword: String) {
        mBinding?.inputLayout?.isEndIconVisible = searchKeyword.isNotEmpty()
        // Only FASHION_STYLE gets a listener that clears the field; each call replaces the
        // previously set listener.
        if(customStyle == FASHION_STYLE){
            mBinding?.inputLayout?.setEndIconOnClickListener{
                mBinding?.searchField?.setText("")
            }
        }
        // The icon visibility above follows the keyword passed in, not later edits to the field.
        mBinding?.searchField?.setText(searchKeyword)
    }

    fun getUserName(): String{
        // Stays empty for guests, for a missing profile, or when the first name is null.
        var userName: String = ""
        if(!SharedPreferenceUtils.isGuestUser(context)){
            val profile = SharedPreferenceUtils.getUserProfile(context)
            if(profile != null){
                userName = profile.firstName ?: ""
                // Lowercases, then capitalises the first character of each space-separated word,
                // e.g. "mARIA josé" becomes "Maria José"; consecutive spaces produce empty words,
                // which are kept.
                userName = userName.lowercase().split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }
            }
        }

        return userName
    }

}
