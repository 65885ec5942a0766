package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model

import de.brilaro.cewe.applib.core.utils.SimpleCrypt

/**
 * The app's client credentials (API keys and secrets of the sign-in services), which the order
 * service and the build hand over encrypted. This build holds no key for them, so a credential is
 * taken as it is handed over: an encrypted one stays cipher text, which its service refuses as it
 * refuses a wrong key, while the replacement servers' plain ones work. A credential that is not
 * handed over fails as with a wrong key (SimpleCrypt's failure).
 */
object Credentials {
    @JvmStatic
    fun decrypt(encrypted: String?): String =
        encrypted ?: throw SimpleCrypt.CryptException("cannot decrypt a credential of 0 characters: no key in this build")
}
