package unnamed

/** The subscriptions a screen holds (the product list keeps one and adds none). */
class CompositeSubscriptions
