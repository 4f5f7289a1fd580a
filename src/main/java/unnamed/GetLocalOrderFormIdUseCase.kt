package unnamed

/** The id of the local order form, read through its repository. */
class GetLocalOrderFormIdUseCase(val repository: OrderFormRepository)
