package androidx.recyclerview.widget

/** The carousel's snap helper under its short name: one page at a time (PagerSnapHelper). */
class h0 : n0()
