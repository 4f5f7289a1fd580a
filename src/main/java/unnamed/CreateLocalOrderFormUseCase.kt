package unnamed

/** Creates the local order form a new visitor shops with. */
class CreateLocalOrderFormUseCase(val orderFormRepository: OrderFormRepository)
