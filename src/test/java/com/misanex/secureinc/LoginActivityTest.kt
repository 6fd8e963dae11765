/*
 * Builds LoginActivity under Robolectric and checks the action bar title, the email hint and the
 * login label; supportActionBar is null without an action-bar theme, so in that case the !! fails
 * first.
 */
package com.misanex.secureinc

import com.misanex.secureinc.activity.account.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test
    fun opensWithItsViewsUnderTheAppCompatTheme() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("GUARDEN ACCESS", activity.supportActionBar!!.title)
        assertEquals(activity.getString(R.string.email), activity.tfLoginEmail.hint)
        assertEquals(activity.getString(R.string.login), activity.btnLogin.text)
    }
}
