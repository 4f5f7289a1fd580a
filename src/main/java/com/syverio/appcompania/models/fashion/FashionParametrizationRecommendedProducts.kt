package com.syverio.appcompania.models.fashion

import android.os.Parcel
import android.os.Parcelable

/**
 * The recommended-products block of a fashion tab, category or brand: its image and the redirect
 * that names the products (a collection, category or PDP). Fields as its sibling parametrization
 * models.
 */
class FashionParametrizationRecommendedProducts(
    val visible: Boolean? = null,
    val name: String? = null,
    val position: Int? = null,
    val image: String? = null,
    val redirect: FashionParametrizationRedirect? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FashionParametrizationRecommendedProducts> = Creator()
    }

    class Creator : Parcelable.Creator<FashionParametrizationRecommendedProducts> {
        override fun createFromParcel(parcel: Parcel): FashionParametrizationRecommendedProducts {
            // Nullable fields other than strings use a presence int first, as writeToParcel does.
            val visible = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val name = parcel.readString()
            val position = if (parcel.readInt() == 0) null else parcel.readInt()
            val image = parcel.readString()
            val redirect = if (parcel.readInt() == 0) null
            else FashionParametrizationRedirect.CREATOR.createFromParcel(parcel)
            return FashionParametrizationRecommendedProducts(visible, name, position, image, redirect)
        }

        override fun newArray(size: Int): Array<FashionParametrizationRecommendedProducts?> = arrayOfNulls(size)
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
    }

    override fun describeContents(): Int = 0
}
