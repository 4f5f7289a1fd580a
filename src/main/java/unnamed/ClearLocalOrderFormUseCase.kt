package unnamed

/** Clears the local order form once an order is placed; its data source is the order form repository. */
class ClearLocalOrderFormUseCase(val localDataSource: OrderFormRepository)
