package unnamed

import com.google.firebase.perf.FirebasePerformance
import repository.cart.CartRepository

/** Syncs the local order form with the backend (repository.syncOrderForm), traced in Performance. */
class SyncOrderFormUseCase(val repository: CartRepository) {

    val performanceInstance: FirebasePerformance
        get() = FirebasePerformance.getInstance()
}
