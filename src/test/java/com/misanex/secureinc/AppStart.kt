/*
 * Starts whatever activity the manifest marks as the launcher under Robolectric, then prints its
 * title and every visible text view that has an id.
 */
package com.misanex.secureinc

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start (`mvn -q test -Dtest=AppStart`): opens the manifest's MAIN/LAUNCHER activity as the
 * launcher does and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Fails with a NullPointerException when no MAIN/LAUNCHER activity is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        println("== ${activity.title}")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        // Returning here skips the whole subtree, so the children of a hidden group are never
        // printed.
        if (view.visibility != View.VISIBLE) return
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
        if (view is TextView && view.id != View.NO_ID) {
            val name = view.resources.getResourceEntryName(view.id)
            // An empty text falls back to the hint, and then to nothing.
            println("$name (${view.javaClass.simpleName}): ${view.text.ifEmpty { view.hint ?: "" }}")
        }
    }
}
