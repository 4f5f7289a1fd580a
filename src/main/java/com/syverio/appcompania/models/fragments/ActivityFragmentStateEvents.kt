/*
 * Sealed base class, so a when over its subclasses, such as OnFragmentCreated, can be exhaustive.
 */
package com.syverio.appcompania.models.fragments

sealed class ActivityFragmentStateEvents
