package androidx.constraintlayout.widget

/** The constraint set under its short name (the food detail keeps one for its layout). */
class b : ConstraintSet()
