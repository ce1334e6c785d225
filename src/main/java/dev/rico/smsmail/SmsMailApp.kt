package dev.rico.smsmail

import android.app.Application
import android.util.Log
import androidx.work.Configuration

/**
 * Process entry point. Logs the app start and writes any uncaught crash
 * into the diagnostic log before handing it on to the previous handler.
 * WorkManager initialises itself on demand from [workManagerConfiguration].
 */
class SmsMailApp : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        DiagLog.add(this, "")

        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val trace = Log.getStackTraceString(throwable).take(MAX_STACK_CHARS)
                DiagLog.add(this, "" + thread.name + "" + trace)
            } catch (_: Throwable) {
                // Never let the crash logger itself throw.
            }
            previous?.uncaughtException(thread, throwable)
        }
    }

    private companion object {
        /** Cap the stack we store. */
        const val MAX_STACK_CHARS = 4000
    }
}
