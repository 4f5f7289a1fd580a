package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/** FragmentTransaction members under their short names: l = remove, d = commitAllowingStateLoss. */
fun FragmentTransaction.l(fragment: Fragment): FragmentTransaction = remove(fragment)

fun FragmentTransaction.d(): Int = commitAllowingStateLoss()
