package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model

import de.brilaro.cewe.applib.core.utils.SimpleCrypt

/**
 * The app's client credentials (API keys and secrets of the sign-in services), which the order
 * service and the build hand over encrypted. This build holds no key for them: decrypting fails
 * as with a wrong key (SimpleCrypt's failure), and a sign-in that needs them ends with that error.
 */
object Credentials {
    @JvmStatic
    fun decrypt(encrypted: String?): String =
        throw SimpleCrypt.CryptException("cannot decrypt a credential of ${encrypted?.length ?: 0} characters: no key in this build")
}
