/*
 * A no-op click handler: choosing it runs no code at all.
 */
package com.misanex.secureinc.activity.account

object CloudBackDialogCancel: (Int) -> Unit {
    override fun invoke(which: Int) {}
}
