package unnamed

/** Sets a product's units in the local order form; the meat sheet that would call it is not in the first commit. */
class SetProductUnitsUseCase
