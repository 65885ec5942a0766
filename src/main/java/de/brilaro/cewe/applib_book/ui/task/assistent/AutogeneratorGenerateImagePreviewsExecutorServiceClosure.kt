/*
 * Thread factory whose threads all join one "autogen" group, created under the main looper
 * thread's group, and are named "book-autogenerator". The group is built once per factory
 * instance.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent

import android.os.Looper
import java.util.concurrent.ThreadFactory

internal class AutogeneratorGenerateImagePreviewsExecutorServiceClosure : ThreadFactory {
    var group: ThreadGroup = ThreadGroup(
        Looper.getMainLooper().thread.threadGroup,
        "autogen"
    )

    override fun newThread(runnable: Runnable): Thread {
        return Thread(group, runnable, "book-autogenerator")
    }
}
