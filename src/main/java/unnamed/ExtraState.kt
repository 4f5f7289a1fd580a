package unnamed

/** The lists host's extra state (MyListsMainFragment.extraState): held, never read. */
class ExtraState
