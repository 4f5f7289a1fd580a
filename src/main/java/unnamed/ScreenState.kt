package unnamed

/** A screen's state holder made when the add-address screen is built; it keeps nothing yet. */
class ScreenState
