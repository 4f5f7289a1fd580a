package unnamed

import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.syverio.appcompania.models.newmydiscount.DiscountParameterization

/**
 * The "Mi descuento" parametrization (Firestore appConfig/myDiscountParametrization): departments,
 * category names, see-more and header cells, activation limit.
 */
class GetDiscountParametrizationUseCase {

    /** Calls [onResult] with the parametrization, or null when missing or unreadable. */
    fun execute(onResult: (DiscountParameterization?) -> Unit) {
        try {
            FirebaseFirestore.getInstance().collection("appConfig").document("myDiscountParametrization").get()
                .addOnSuccessListener { document ->
                    val data = document?.data
                    onResult(
                        if (data == null) null
                        else try {
                            DiscountParameterization.fromJson(Gson().toJson(data))
                        } catch (e: Exception) {
                            null
                        }
                    )
                }
                .addOnFailureListener { onResult(null) }
        } catch (e: Exception) {
            onResult(null)
        }
    }
}
