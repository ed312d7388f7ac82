/*
 * Installs itself as the default uncaught exception handler, remembering the one it replaced; on a
 * crash it writes the stack trace to a timestamped file under the files dir, logs it, then passes
 * the exception on to the earlier handler.
 */
package cc.sylerel.publicclass.dkm.crash;

import android.content.Context;

import cc.sylerel.framework.util.AKLogUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Saves an uncaught exception's stack trace under the app's files dir, then hands it on.
 */
public class CatchExceptionManager implements Thread.UncaughtExceptionHandler {
    private static final CatchExceptionManager INSTANCE = new CatchExceptionManager();
    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    public static CatchExceptionManager getInstance() {
        return INSTANCE;
    }

    public void startCatchException(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping re-installation keeps previous from pointing at this handler, which would make
        // uncaughtException call itself without end.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The trace is built before any file work, so it is still logged when writing fails,
        // including when startCatchException never ran and context is null.
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        try {
            File file = new File(context.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
            Files.write(file.toPath(), trace.toString().getBytes(StandardCharsets.UTF_8));
            AKLogUtil.e("crash saved to " + file + "\n" + trace);
        } catch (Exception e) {
            AKLogUtil.e("crash not saved: " + e + "\n" + trace);
        }
        // With no earlier handler, the exception stops here after logging.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
