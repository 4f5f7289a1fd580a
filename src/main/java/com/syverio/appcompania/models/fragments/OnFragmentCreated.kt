/*
 * An event subclass that carries a FragmentManager and a Fragment, both non-null.
 */
package com.syverio.appcompania.models.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class OnFragmentCreated(val fm: FragmentManager, val f : Fragment): ActivityFragmentStateEvents()
