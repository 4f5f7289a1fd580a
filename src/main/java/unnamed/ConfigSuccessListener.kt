package unnamed

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import com.syverio.appcompania.viewmodels.fashion.FashionPdpViewModel

/**
 * Firestore appConfig read by the fashion product page (kind 6): the badge its products show
 * (document "fashionPdp", field "badgeUrl"), none when the document lacks it.
 */
class ConfigSuccessListener(private val viewModel: FashionPdpViewModel, private val kind: Int) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(result: QuerySnapshot) {
        val badge = result.documents.firstOrNull { it.id == "fashionPdp" }?.getString("badgeUrl").orEmpty()
        viewModel.badgeImageUrl.value = badge
        viewModel.showBadge.value = badge.isNotEmpty()
    }
}
