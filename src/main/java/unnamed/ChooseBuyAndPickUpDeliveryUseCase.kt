package unnamed

import repository.profile.ProfileRepository

/** Choosing buy-and-pickup delivery (ProfileRepository.chooseBuyAndPickUpDelivery); the cart's view model holds it. */
class ChooseBuyAndPickUpDeliveryUseCase(val profileRepository: ProfileRepository)
