package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model

/**
 * How a login screen ended: the user left it, logged in, registered (which logs in too), or
 * logged out (the checkout and account screens handle it like leaving).
 */
enum class LoginState {
    Canceled,
    LoggedIn,
    RegisteredAndLoggedIn,
    LoggedOut
}
