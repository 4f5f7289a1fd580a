/*
 * Gives a fashion category tile a hand-written Parcelable form so it can travel in a Bundle.
 * writeToParcel emits the fields in a fixed order, and Creator.createFromParcel reads them back in
 * the same order. Each nullable non-string field is prefixed by a presence int, 0 for null and 1
 * for present. The nested redirect and recommended products are written inline through their own
 * writeToParcel and read back through their CREATOR.
 */
package com.syverio.appcompania.models.fashion

import android.os.Parcel
import android.os.Parcelable

/**
 * A category tile of the fashion home or of a brand: its name and image, the redirect it opens
 * (for "subcategories", redirect.subcategories are the children) and its recommended products.
 */
class FashionParametrizationCategories(
    val visible: Boolean? = null,
    val name: String? = null,
    val position: Int? = null,
    val image: String? = null,
    val redirect: FashionParametrizationRedirect? = null,
    var recommendedProducts: List<FashionParametrizationRecommendedProducts>? = listOf()
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FashionParametrizationCategories> = Creator()
    }

    class Creator : Parcelable.Creator<FashionParametrizationCategories> {
        override fun createFromParcel(parcel: Parcel): FashionParametrizationCategories {
            // Read in writeToParcel's order; nullable non-strings carry a presence int first.
            val visible = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val name = parcel.readString()
            val position = if (parcel.readInt() == 0) null else parcel.readInt()
            val image = parcel.readString()
            val redirect = if (parcel.readInt() == 0) null
            else FashionParametrizationRedirect.CREATOR.createFromParcel(parcel)
            val recommendedProducts = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                List(size) { FashionParametrizationRecommendedProducts.CREATOR.createFromParcel(parcel) }
            }
            return FashionParametrizationCategories(visible, name, position, image, redirect, recommendedProducts)
        }

        override fun newArray(size: Int): Array<FashionParametrizationCategories?> = arrayOfNulls(size)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (visible == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (visible) 1 else 0)
        }
        parcel.writeString(name)
        if (position == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(position)
        }
        parcel.writeString(image)
        if (redirect == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            redirect.writeToParcel(parcel, flags)
        }
        // Copied to a local because the var property cannot be smart-cast. An empty list writes 1,
        // 0 and reads back as an empty list, not as null.
        val products = recommendedProducts
        if (products == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(products.size)
            for (product in products)
                product.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0
}
