/*
 * Native login and registration screen whose outcome goes back to the launcher as a LoginState.
 * The companion starts it through a tagged launcher fragment. It turns the returned intent into a
 * LoginState with ActivityWithLoginState.getResult and posts that to the main thread.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.databinding.UserLoginActivityBinding
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.LoginState
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util.ActivityWithLoginState
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views.ViewLoginRegister
import de.brilaro.cewe.applib.core.utils.ActivityLauncherFragment

class UserLoginActivity : AppCompatActivity(), ActivityWithLoginState {

    companion object {
        private const val TAG_USER_LOGIN_ACTIVITY = "USER_LOGIN_ACTIVITY"

        fun makeStartIntent(context: Context): Intent = Intent(context.applicationContext, UserLoginActivity::class.java)

        fun launchOrAttachListener(
            context: Context,
            listener: (LoginState) -> Unit,
        ) {
            // removeFragment uses the same tag, so the launcher fragment registered here can be
            // dropped later, as LoginController does after a successful auto-login.
            ActivityLauncherFragment.launchSingleIntent(
                context = context,
                customTag = TAG_USER_LOGIN_ACTIVITY,
                intentFactory = { makeStartIntent(context) },
                listener = { _, intent -> main.runLater { listener(ActivityWithLoginState.getResult(intent)) } },
            )
        }

        fun removeFragment(context: Context) = ActivityLauncherFragment.remove(context, TAG_USER_LOGIN_ACTIVITY)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = UserLoginActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        // The toolbar's navigation button behaves like the back button.
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Registration and plain login each finish the activity with their own success state.
        binding.loginView.setListener(object : ViewLoginRegister.IViewLoginRegister {
            override fun onRegisteredUserAndLoggedIn() {
                finishWithResult(this@UserLoginActivity, LoginState.RegisteredAndLoggedIn)
            }

            override fun onFinishedLogin() {
                finishWithResult(this@UserLoginActivity, LoginState.LoggedIn)
            }
        })
    }

}
