package unnamed

/** Replaces the stored local order form (through repository.saveLocalOrderForm). */
class UpdateLocalOrderFormUseCase(val repository: OrderFormRepository)
