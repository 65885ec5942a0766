/*
 * An abstract Android login view that holds two forms in one layout above the keyboard: an
 * email/password form and a second-factor PIN form, with the secondFactorRequired flag deciding
 * which one is visible. It implements the cloud source's login-view interface, so the source can
 * read and write credentials, and each access is run through the main-thread helper. Each button
 * either calls a listener installed through the setters or, when none is set, runs a default flow
 * guarded by mUILock. The default login runs in the background, then on the main thread releases
 * the lock and calls the subclass's onLogin if it succeeded. When the source calls
 * askForSecondFactor, the view rebuilds itself and switches to the PIN form.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.TextRes
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory
import de.brilaro.android.core.ui.layouts.LayoutAboveKeyboard
import de.brilaro.android.core.utils.Destroyables
import de.brilaro.android.core.utils.UtilsAndroid
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.FormLoginBinding
import de.brilaro.cewe.applib.core.databinding.FormSecondFactorBinding
import de.brilaro.cewe.applib.core.sources.SourceCWCloud
import de.brilaro.cewe.applib.core.ui.form.BaseFormView
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint
import de.brilaro.cewe.applib.core.utils.CustomTagHandler
import de.brilaro.cewe.applib.core.utils.WDYHtml
import de.brilaro.cewe.cmp2.account.session.CMPSession
import de.brilaro.core.concurrent.PostFutureCallback
import de.brilaro.core.concurrent.SettableFuture
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos

import java.util.Locale

import std.Result
import std.concurrent.AsyncErr
import std.concurrent.Exec
import std.concurrent.FlatLock
import std.concurrent.Task

abstract class ViewCmpLogin(context: Context) : LayoutAboveKeyboard(context),
    SourceCWCloud.IViewCMPLogin {
    lateinit var mLoginBinding: FormLoginBinding
    lateinit var mSecondFactorBinding: FormSecondFactorBinding
    /**
     * Collects the background login task and its completion task so that finalize can destroy any
     * that are still pending.
     */
    var mDestroyables: Destroyables = Destroyables()
    /**
     * When a listener is set, its button calls it instead of the default flow; resetListeners
     * clears all three.
     */
    var mOnLogin: OnClickListener? = null
    var mOnForgotPassword: OnClickListener? = null
    var mOnRegister: OnClickListener? = null
    var mUploadOnlySession: CMPSession? = null
    /**
     * Read by init to choose the visible form and by formValidates to choose what to check; only
     * askForSecondFactor sets it, always to true.
     */
    private var secondFactorRequired = false
    /**
     * tryLock makes repeated taps a no-op while a default action is running, so every default path
     * that takes the lock must release it on each outcome.
     */
    protected var mUILock = FlatLock()

    init {
        // The bindings are lateinit and are only assigned inside init, so nothing may touch them
        // before this main-thread run has executed.
        main.ran {
            this.init()
        }
    }

    /**
     * Inflates both forms from scratch and wires their listeners; reinit calls it again, so it
     * must rebuild everything it later reads.
     */
    fun init() {

        // main login form
        mLoginBinding =
            FormLoginBinding.inflate(LayoutInflater.from(context), null, false)
        mLoginBinding.rememeberme.visibility = GONE
        mLoginBinding.email.inputDoneListener = object : TextInputWithHint.OnInputDoneListener {
            override fun onInputDone(v: View?) {
                validateEmail()
            }
        }
        mLoginBinding.password.inputDoneListener = object : TextInputWithHint.OnInputDoneListener {
            override fun onInputDone(v: View?) {
                validatePassword()
            }
        }
        mLoginBinding.loginButton.setOnClickListener { login(it) }
        mLoginBinding.forgotPassword.setOnClickListener { forgotPassword(it) }
        mLoginBinding.registerButton.setOnClickListener { clickRegister(it) }
        mLoginBinding.advText.text =
            WDYHtml.fromHtml(
                context.resources.getString(R.string.cmp_advertisement),
                Html.FROM_HTML_MODE_COMPACT,
                null,
                CustomTagHandler()
            )
        // open the advertised online projects page
        mLoginBinding.advText.setOnClickListener { clickAdvertisement(it) }

        mSecondFactorBinding =
            FormSecondFactorBinding.inflate(LayoutInflater.from(context), null, false)
        mSecondFactorBinding.login.setOnClickListener { login(it) }
        // Only events flagged fromUser start a login, so a PIN written by setSecondFactor during
        // reinit does not submit the form.
        mSecondFactorBinding.input.setPinViewEventListener { pinview, fromUser ->
            if (fromUser) {
                login(pinview)
            }
        }
        // Hides the earlier validation error as soon as a new PIN entry starts.
        mSecondFactorBinding.input.setOnStartListener(object : CMPPinView.OnStartListener {
            override fun onStart(v: CMPPinView) {
                mSecondFactorBinding.error.visibility = GONE
            }
        })
        mSecondFactorBinding.input.setOnDoneListener(object : CMPPinView.OnDoneListener {
            override fun onDone(v: CMPPinView) {
                login(v)
            }
        })

        mLoginBinding.root.visibility = if (secondFactorRequired) GONE else VISIBLE
        mSecondFactorBinding.root.visibility = if (secondFactorRequired) VISIBLE else GONE

        // Clears the old children first, so that running init again does not stack duplicate
        // forms.
        removeAllViews()
        addView(
            mLoginBinding.root,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        addView(
            mSecondFactorBinding.root,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }

    protected fun validateEmail(): Boolean {
        val email = userName!!.lowercase(Locale.getDefault()).trim { it <= ' ' }
        if (!email.matches(BaseFormView.EMAIL_VALIDATION_REGEX.toRegex())) {
            mLoginBinding.email.error = context.getString(R.string.form_register_entermail)
            return false
        }
        return true
    }

    /**
     * Reads and writes the widget directly, so callers must be on the main thread; the interface
     * methods getUser and setUser wrap it for other threads.
     */
    var userName: String?
        get() = mLoginBinding.email.getText()
        set(value) {
            mLoginBinding.email.setText(value)
        }

    var password: String?
        get() = mLoginBinding.password.getText()
        set(value) {
            mLoginBinding.password.setText(value)
        }


    fun setSecondFactor(secondFactor: String) {
        // A blank value is ignored, so restoring an empty PIN after a rebuild leaves the new field
        // untouched.
        if (!secondFactor.isBlank()) {
            mSecondFactorBinding.input.value = secondFactor
        }
    }

    override fun getSecondFactor(): String {
        return main.returnFromMain { mSecondFactorBinding.input.value }
    }

    /**
     * Captures all three inputs before init replaces the bindings, then writes them into the new
     * widgets; reversing this order would lose what the user typed.
     */
    protected fun reinit() {
        val u = userName
        val p = password
        val s = secondFactor
        removeAllViews()
        init()
        userName = u
        password = p
        setSecondFactor(s)
        if (secondFactorRequired) {
            mSecondFactorBinding.input.requestFocus()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilding after a configuration change re-inflates both forms with resources that match
        // the new configuration, without losing the entered values.
        reinit()
    }

    override fun getUser(): String? {
        var s: String? = null
        main.ran {
            s = userName
        }
        // A null name is turned into an empty string here, because "?: return" leaves the method
        // with "".
        return s ?: return ""
    }

    override fun getPwd(): String? {
        var s: String? = null
        main.ran {
            s = password
        }
        // Like getUser, a null password is returned as an empty string.
        return s
            ?: return ""
    }

    override fun setUser(user: String?) {
        main.ran {
            userName = user
        }
    }

    override fun setPwd(pwd: String?) {
        main.ran {
            password = pwd
        }
    }

    override fun setBtnRequestPasswordListener(clickListener: OnClickListener) {
        mOnForgotPassword = clickListener
    }

    override fun setBtnLoginClickListener(clickListener: OnClickListener) {
        mOnLogin = clickListener
    }

    override fun setBtnRegisterClickListener(clickListener: OnClickListener) {
        mOnRegister = clickListener
    }

    override fun getView(): View {
        return this
    }

    protected fun validatePassword(): Boolean {
        if (mLoginBinding.password.getText().isEmpty()) {
            mLoginBinding.password.error = context.getString(R.string.form_register_nopassword)
            return false
        }
        return true
    }

    protected fun validateSecondFactor(): Boolean {
        // The PIN must be exactly six characters long; for example, five characters shows the
        // error and fails.
        return if (mSecondFactorBinding.input.value.length != 6) {
            mSecondFactorBinding.error.visibility = VISIBLE
            false
        } else true
    }

    /**
     * Checks only the visible form; the non-short-circuit "and" runs both email and password
     * checks, so both fields can show their errors at once.
     */
    fun formValidates(): Boolean {
        var valid = true
        if (!secondFactorRequired) {
            valid = valid and validateEmail()
            valid = valid and validatePassword()
        } else {
            valid = valid and validateSecondFactor()
        }

        return valid
    }

    protected fun createAuthOptions(): SourceCWCloud.AuthOptions {
        // The options are built with retry turned off, and the same object is passed to both the
        // project-list call and the login call.
        return SourceCWCloud.AuthOptions.Builder()
            .setRetry(false)
    }

    protected open fun login(noArg: View?) {
        val windowToken = getWindowToken()
        // On invalid input the keyboard is closed so the inline errors stay visible, and nothing
        // is submitted.
        if (!formValidates()) {
            UtilsAndroid.closeKeyboard(context, windowToken)
            return
        }
        // A listener set from outside takes over the submit and does not use the lock.
        if (mOnLogin != null) {
            mOnLogin?.onClick(noArg)
            UtilsAndroid.closeKeyboard(context, windowToken)
        } else {
            // If a default action is already running, the tap is ignored.
            if (!mUILock.tryLock()) {
                return
            }

            // default action
            val validationTask = Task.create(
                Exec.inBackground(),
            ) {
                val authOptions = createAuthOptions()
                // The cloud source is looked up by its ID; the !! throws inside the task if that
                // source is not registered.
                val loginResult = SourceCWCloud.loginAndHandleError(
                    context,
                    SM.get().getSourceBySourceId(SourceCWCloud.ID).asNullable()!!.dataSource as DataSourceCeweMyPhotos,
                    this@ViewCmpLogin,
                    SourceCWCloud.getProjectListCmpLogin(
                        context,
                        this@ViewCmpLogin,
                        authOptions
                    ), authOptions
                )
                if (loginResult.isOk) {
                    Result.ok(loginResult.get())
                } else {
                    // A failed login is wrapped as an AsyncErr of type Failed, keeping the
                    // original error.
                    Result.err(AsyncErr(AsyncErr.AsyncErrType.Failed, loginResult.err))
                }
            }
            // Both the task and its main-thread continuation are registered so that finalize can
            // destroy them.
            mDestroyables.addTask(validationTask)
            mDestroyables.addTask(
                validationTask.whenDone(
                    Exec.inMain()
                ) { result ->
                    mUILock.unlock()
                    if (result.isOk) {
                        onLogin() // notify the overriding implementation
                        UtilsAndroid.closeKeyboard(context, windowToken)
                    } else {
                        mOnLogin = null
                    }
                    result
                })
        }
    }

    protected open fun forgotPassword(noArg: View?) {
        // An invalid address stops the reset request and shows a message dialog with an empty
        // title.
        if (!validateEmail()) {
            // an invalid email is not acceptable
            DialogBuilderFactory.showMessageDialog(
                context,
                TextRes.from(""),
                TextRes.from(R.string.cmp_login_error_invalid)
            )
            return
        }
        if (mOnForgotPassword != null) {
            mOnForgotPassword?.onClick(noArg)
        } else {
            if (!mUILock.tryLock()) {
                return
            }
            // default action
            SourceCWCloud.onClickForgotPassword(context, this@ViewCmpLogin)
            // The default reset action releases the lock as soon as onClickForgotPassword returns.
            mUILock.unlock()
        }
    }

    protected open fun clickRegister(noArg: View?) {
        if (mOnRegister != null) {
            mOnRegister?.onClick(noArg)
        } else {
            if (!mUILock.tryLock()) {
                return
            }
            // The register dialog completes this future; the callbacks below release the lock on
            // success, failure and cancellation.
            val future = SettableFuture.create<SourceCWCloud.IViewCMPLogin>()
            val authOptions = createAuthOptions()
            SourceCWCloud.showRegisterDialog(
                context, future, user, pwd,
                SourceCWCloud.getProjectListCmpLogin(context, this@ViewCmpLogin, authOptions),
                authOptions
            )
            future.addCallback(object : PostFutureCallback<SourceCWCloud.IViewCMPLogin>() {
                override fun onCompleted(result: SourceCWCloud.IViewCMPLogin) {
                    // Listeners are cleared so the follow-up login takes the default path, and the
                    // lock is released before it, because login tries to take it again.
                    resetListeners()
                    mUILock.unlock()
                    login(this@ViewCmpLogin)
                }

                override fun onFailed(t: Throwable) {
                    mUILock.unlock()
                }

                override fun onCancelled(result: SourceCWCloud.IViewCMPLogin) {
                    mUILock.unlock()
                }

                // Each outcome above releases the lock once; after success the follow-up
                // login() takes it again.
                override fun onFinished() {
                }
            })
        }
    }

    protected open fun clickAdvertisement(noArg: View?) {
        val i =
            Intent(Intent.ACTION_VIEW, Uri.parse(context.resources.getString(R.string.online_projects_url)))
        // The new-task flag lets the browser start from a context that may not be an activity.
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(`i`)
    }

    /**
     * Called on the main thread once the default login has succeeded, before the keyboard is
     * closed.
     */
    protected abstract fun onLogin()

    fun resetListeners() {
        mOnLogin = null
        mOnRegister = null
        mOnForgotPassword = null
    }

    override fun getUploadOnlySession(): CMPSession? {
        return mUploadOnlySession
    }

    override fun setUploadOnlySession(session: CMPSession) {
        mUploadOnlySession = session
    }

    override fun askForSecondFactor() {
        main.ran {
            // The flag is set before the rebuild so that init shows the PIN form, and reinit then
            // keeps the credentials and focuses the PIN input.
            this.secondFactorRequired = true
            this.reinit()
        }
    }

    protected fun finalize() {
        // Destroys any login task still registered when the view is garbage-collected.
        mDestroyables.destroy()
    }
}
