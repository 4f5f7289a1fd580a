/*
 * Models a parcelable redirect target whose slash-separated value is trimmed and split into a
 * one-, two- or three-level category link. writeToParcel and Creator.createFromParcel must stay in
 * step: fields go in the same order, each nullable boolean or list is preceded by a 0/1 presence
 * flag, and each list also by its size. getValue overwrites rawValue with its trimmed form, so
 * getCategoryRedirectType and any later parcel write see the trimmed value.
 */
package com.syverio.appcompania.models.fashion

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

class FashionParametrizationRedirect (
    val type: String?,
    val loginRequired: Boolean?,
    val nameToShow: String?,
    var subcategories: List<FashionParametrizationCategories>?,
    var recommendedProducts: List<FashionParametrizationRecommendedProducts>? = listOf(),
    private var rawValue: String?
): Parcelable {
    companion object {
        const val TO_DEPARTMENT = "department"
        const val TO_CATEGORY = "category"
        const val TO_SUB_CATEGORY = "subcategory"

        @JvmField
        val CREATOR: Parcelable.Creator<FashionParametrizationRedirect> = Creator()
    }

    class Creator : Parcelable.Creator<FashionParametrizationRedirect> {
        override fun createFromParcel(parcel: Parcel): FashionParametrizationRedirect {
            val type = parcel.readString()
            // Reads the presence flag, then reads the value only when the flag is nonzero,
            // matching the one or two ints written in writeToParcel.
            val loginRequired = if (parcel.readInt()==0) null else parcel.readInt()!=0
            val nameToShow = parcel.readString()
            val subcategories = if (parcel.readInt()==0) null else {
                val size = parcel.readInt()
                // Each element is read in turn by its own CREATOR, so its format must match the
                // element's writeToParcel.
                List(size) { FashionParametrizationCategories.CREATOR.createFromParcel(parcel) }
            }
            val recommendedProducts = if (parcel.readInt()==0) null else {
                val size = parcel.readInt()
                List(size) { FashionParametrizationRecommendedProducts.CREATOR.createFromParcel(parcel) }
            }
            val value = parcel.readString()
            return FashionParametrizationRedirect(type,loginRequired,nameToShow,subcategories,recommendedProducts,value)
        }

        override fun newArray(size: Int): Array<FashionParametrizationRedirect?> {
            return arrayOfNulls(size)
        }
    }

    // Strips one leading and one trailing '/' from the stored value.
    fun getValue(): String {
        // The trim is stored, so repeated calls keep trimming: "//a//" becomes "/a/" on the first
        // call and "a" on the second.
        if (!this.rawValue.isNullOrBlank() && this.rawValue!![0] == '/')
            this.rawValue = this.rawValue!!.substring(1)

        if (!this.rawValue.isNullOrBlank() && this.rawValue!![this.rawValue!!.length-1] == '/')
            this.rawValue = this.rawValue!!.substring(0,this.rawValue!!.length-1)

        // A null rawValue yields "" without changing the field.
        return this.rawValue ?: ""
    }

    /**
     * Checks only type; rawValue may still be empty.
     */
    fun isValidCategory(): Boolean{
        return !this.type.isNullOrBlank()
    }

    fun isValidRedirect(): Boolean{
        return !this.type.isNullOrBlank() && !this.rawValue.isNullOrBlank()
    }

    fun getCategoryRedirectType(): FashionParametrizationRedirectType{
        // Example: "Women/Shoes/" trims to "Women/Shoes", splits into 2 parts and gives
        // ("category", "women/shoes", "category-1,category-2"). An empty value splits into one
        // empty part and is treated as a department; four or more parts keep the all-empty result.
        val vtexCategories = this.getValue().split('/')
        var vtexCategoryList = FashionParametrizationRedirectType("","","")
        when(vtexCategories.size){
            1 -> vtexCategoryList = FashionParametrizationRedirectType("department", this.getDepartmentLink(vtexCategories),"category-1")
            2 -> vtexCategoryList = FashionParametrizationRedirectType("category", this.getCategoryLink(vtexCategories),"category-1,category-2")
            3 -> vtexCategoryList = FashionParametrizationRedirectType("subcategory", this.getSubCategoryLink(vtexCategories),"category-1,category-2,category-3")
        }
        return vtexCategoryList
    }

    /**
     * Lowercasing uses Locale.ROOT so the link does not depend on the device language.
     */
    private fun getSubCategoryLink(vtexCategories: List<String>): String {
        val category = vtexCategories[0].lowercase(Locale.ROOT)
        val subcategory = vtexCategories[1].lowercase(Locale.ROOT)
        val brand = vtexCategories[2].lowercase(Locale.ROOT)
        return "$category/$subcategory/$brand"
    }

    private fun getCategoryLink(vtexCategories: List<String>): String {
        val category = vtexCategories[0].lowercase(Locale.ROOT)
        val subcategory = vtexCategories[1].lowercase(Locale.ROOT)
        return "$category/$subcategory"
    }

    private fun getDepartmentLink(vtexCategories: List<String>): String {
        return vtexCategories[0].lowercase(Locale.ROOT)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // A 0 marks null; otherwise a 1 is followed by the boolean as 1 or 0.
        if (this.loginRequired == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (this.loginRequired) 1 else 0)
        }
        parcel.writeString(this.nameToShow)
        if (this.subcategories == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(this.subcategories!!.size)
            for(subcategory in this.subcategories!!)
                subcategory.writeToParcel(parcel,flags)
        }
        if (this.recommendedProducts == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(this.recommendedProducts!!.size)
            for(recommendedProduct in this.recommendedProducts!!)
                recommendedProduct.writeToParcel(parcel,flags)
        }
        // Writes the field as currently stored, so the value is already trimmed if getValue has
        // run.
        parcel.writeString(this.rawValue)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }
}
