package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model

/**
 * How a login screen ended: the user left it, logged in, or registered (which logs in too).
 */
enum class LoginState {
    Canceled,
    LoggedIn,
    RegisteredAndLoggedIn
}
