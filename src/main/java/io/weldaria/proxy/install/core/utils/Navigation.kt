/*
 * Wraps NavController calls so that navigation is skipped rather than attempted when the current
 * destination cannot perform it or the fragment is no longer attached. Both navigateSafely
 * overloads look up the action on the current destination, find the graph that should contain its
 * target, and navigate only if that graph holds the target.
 */
package io.weldaria.proxy.install.core.utils

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph

fun NavController.navigateSafely(direction: NavDirections, fragment: Fragment? = null) {
    val action = currentDestination?.getAction(direction.actionId)
    val destinationId = action?.destinationId.orZero()
    // A destination that is itself a graph is searched directly; any other destination is searched
    // through its parent graph.
    val currentNode = when (val node = currentDestination) {
        is NavGraph -> node
        else -> node?.parent
    }
    // A missing action becomes 0 through orZero, so an unknown action id or a null current
    // destination ends the call here.
    if (destinationId == 0 || currentNode == null) return
    if (currentNode.findNode(destinationId ) == null) return
    // With a fragment given, navigation happens only while it is added, which avoids navigating
    // from a detached screen.
    if (fragment != null) {
        if (fragment.isAdded) navigate(directions = direction)
    } else navigate(directions = direction)
}


fun NavController.navigateSafely(@IdRes resId: Int, bundle: Bundle? = null) {
    val action = currentDestination?.getAction(resId)
    val destinationId = action?.destinationId.orZero()
    val currentNode = when (val node = currentDestination) {
        is NavGraph -> node
        else -> node?.parent
    }
    if (destinationId == 0 || currentNode == null) return
    if (currentNode.findNode(destinationId ) == null) return
    // Arguments are passed only when a bundle is supplied; otherwise the plain navigate overload
    // is used.
    if (bundle != null) navigate(resId = resId, args = bundle)
    else navigate(resId = resId)
}


/**
 * Navigates up only while the fragment is added.
 */
fun NavController.navigateUpSafely(fragment: Fragment) {
    if(fragment.isAdded){
        navigateUp()
    }
}

fun NavController.popBackStackSafely(fragment: Fragment) {
    if(fragment.isAdded){
        popBackStack()
    }
}

fun Int?.orZero(): Int = this ?: 0
