package unnamed

/** Tells whether the food section opens the new home (Firestore appConfig/showNewFoodHome, field show). */
class GetShowNewFoodHomeUseCase {

    suspend operator fun invoke(): Boolean =
        FirestoreDocuments.read("appConfig", "showNewFoodHome")?.getBoolean("show") ?: false

    suspend fun execute(): NewFoodHomeState {
        val document = FirestoreDocuments.read("appConfig", "showNewFoodHome")
            ?: return NewFoodHomeState.Error
        return NewFoodHomeState.Loaded(document.getBoolean("show") ?: false)
    }
}
