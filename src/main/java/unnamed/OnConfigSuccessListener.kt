package unnamed

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.syverio.appcompania.models.myshopping.MeatExpTypeCut
import com.syverio.appcompania.models.myshopping.MeatExpTypePack
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingMeatExperienceBottomMenuViewModel

/**
 * A Firestore configuration document read (owner, index): on the frequent products (4)
 * appConfig/addCartTimeControl, logged (nothing of the first commit reads its fields); on the meat
 * sheet's view model the appConfig collection, whose meatExperience cuts and packagings fill its lists.
 */
class OnConfigSuccessListener<T>(private val owner: Any, private val index: Int = 0) : OnSuccessListener<T> {
    override fun onSuccess(result: T) {
        // The meat sheet reads appConfig whole: its meatExperience document lists the cuts and packagings offered.
        if (owner is MyShoppingMeatExperienceBottomMenuViewModel && result is QuerySnapshot) {
            val meat = result.documents.firstOrNull { it.id == "meatExperience" }?.data ?: return
            (meat["cuts"] as? List<*>)?.forEach { owner.cutList.add(MeatExpTypeCut(it.toString(), false, null, null)) }
            (meat["packagings"] as? List<*>)?.forEach { owner.packList.add(MeatExpTypePack(it.toString(), false, null, null)) }
            return
        }
        val document = result as? DocumentSnapshot ?: return
        Log.d("Config", "${owner.javaClass.simpleName} $index ${document.id}: ${document.data}")
    }
}
