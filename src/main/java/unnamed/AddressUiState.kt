package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * What the my-addresses screen shows: the addresses listed (the chosen one first), the index of
 * the one the user tapped, and whether choosing it failed.
 */
class AddressUiState(addresses: ArrayList<Address>) {
    val addressList = MutableLiveData<ArrayList<Address>>(addresses)
    val addressIndex = MutableLiveData<Int?>()
    val addressError = MutableLiveData<Boolean?>()
}
