/*
 * Carries one wallet transfer's five text fields between Android components as a Parcelable, and
 * lists the numeric result codes of a send. writeToParcel writes the strings in a fixed order and
 * Creator reads them back by position into the constructor, so both lists must change together.
 */
package com.syverio.appcompania.models.wallet

import android.os.Parcel
import android.os.Parcelable

class WalletSend(
    var name: String? = "",
    var phone: String? = "",
    var amount: String? = "",
    var date: String? = "",
    var comments: String? = ""
): Parcelable {

    enum class ResponseCodes(val code: Int) {
        EXITOSO(5001),
        IGUAL_A_DESTINO(5002),
        SIN_BILLETERA(5003),
        SERVER_FAIL(5004),
        SALDO_INSUFICIENTE(5005),
        BLOQUEADA(5006)
    }

    override fun describeContents(): Int  = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(phone)
        out.writeString(amount)
        out.writeString(date)
        out.writeString(comments)
    }

    class Creator: Parcelable.Creator<WalletSend>{
        override fun createFromParcel(parcel: Parcel): WalletSend {
            return WalletSend(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<WalletSend?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WalletSend> = Creator()
    }

}
