/*
 * Passes a login outcome from a finishing login screen back to its caller. finishWithResult wraps
 * the LoginState in a parcelable holder, stores it as an Intent extra and finishes with RESULT_OK;
 * getResult unwraps it from the returned Intent.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.LoginState
import kotlinx.parcelize.Parcelize

interface ActivityWithLoginState {

    fun finishWithResult(activity: Activity, loginState: LoginState) {
        val data = Intent()
        data.putExtra(RESULT_EXTRA_LOGIN_STATE, LoginActivityResult(loginState))
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    @Parcelize
    private data class LoginActivityResult(val loginState: LoginState) : Parcelable

    companion object {
        private const val RESULT_EXTRA_LOGIN_STATE = "LOGIN_STATE"
        fun getResult(data: Intent?): LoginState {
            // A null Intent or a missing extra yields LoginState.Canceled, so callers always get a
            // state.
            return data?.getParcelableExtra<LoginActivityResult>(RESULT_EXTRA_LOGIN_STATE)?.loginState
                ?: LoginState.Canceled
        }
    }
}
