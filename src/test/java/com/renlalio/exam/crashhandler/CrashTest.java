/*
 * Exercises the crash path end to end, all through the app's crash directory that crashFiles()
 * lists. The uncaught-exception handler writes a trace there and starts CrashUploadActivity. That
 * activity's dialog either just closes or ends the app. CrashUploadTask sends the directory's
 * files to the ApiServer and deletes the ones it took.
 */
package com.renlalio.exam.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.renlalio.exam.JuziApp;
import com.renlalio.exam.R;
import com.renlalio.exam.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import apiserver.ApiServer;

/** The process ends by killProcess / finish-then-System.exit: these shadows record the step and throw, so exit is never reached. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CrashTest.Killed.class, CrashTest.Finished.class})
public class CrashTest {
    // Thrown by both shadows, so a test can expect exactly this exception where the app would
    // stop.
    static class Exit extends RuntimeException {
    }

    @Implements(Process.class)
    public static class Killed extends ShadowProcess {
        /**
         * Set on the crashing thread and read by the test thread after join.
         */
        static volatile boolean killed;

        @Implementation
        protected static void killProcess(int pid) {
            killed = true;
            throw new Exit();
        }
    }

    @Implements(Activity.class)
    public static class Finished extends ShadowActivity {
        @Implementation
        @Override
        protected void finish() {
            // super.finish() runs first, so isFinishing() is already true when Exit is thrown.
            super.finish();
            throw new Exit();
        }
    }

    private static File[] crashFiles() {
        return new File(JuziApp.getInstance().getCrashFilePath()).listFiles();
    }

    @Test
    public void uncaughtExceptionWritesTraceStartsUploadActivityAndEndsProcess() throws Exception {
        // The thread has no handler of its own, so its exception goes to the app's default
        // uncaught-exception handler; join returns once that handler has run.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        t.start();
        t.join();
        assertTrue(Killed.killed);
        File[] files = crashFiles();
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashUploadActivity.class.getName(), start.getComponent().getClassName());
        // The upload screen gets the absolute path of the trace just written.
        assertEquals(files[0].getAbsolutePath(), start.getStringExtra(CrashUploadActivity.FILE_NAME));
    }

    @Test
    public void uploadDialogOkClosesItCancelExits() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashUploadActivity.class);
        CrashUploadActivity a = Robolectric.buildActivity(CrashUploadActivity.class, intent.putExtra(CrashUploadActivity.FILE_NAME, "f")).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        String texts = Support.texts(d.getWindow().getDecorView());
        assertTrue(texts, texts.contains("安安教练科目一") && texts.contains(a.getString(R.string.app_crash_upload_tip)));
        // OK only dismisses the dialog; the activity stays.
        d.findViewById(R.id.common_btn_ok).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        CrashUploadActivity b = Robolectric.buildActivity(CrashUploadActivity.class, intent).setup().get();
        Dialog e = ShadowDialog.getLatestDialog();
        // Cancel dismisses the dialog and finishes the activity, and the Finished shadow's Exit
        // surfaces through performClick.
        assertThrows(Exit.class, () -> e.findViewById(R.id.common_btn_cancel).performClick());
        assertFalse(e.isShowing());
        assertTrue(b.isFinishing());
    }

    @Test
    public void startUploadsCrashFilesAndDeletesWhatTheServerTook() throws Exception {
        ApiServer server = Support.server();
        server.reset();
        File dir = new File(JuziApp.getInstance().getCrashFilePath());
        File empty = new File(dir, "empty");
        empty.mkdir();
        // An empty directory gives the task nothing to send.
        new CrashUploadTask(null, null, RuntimeEnvironment.getApplication(), true).execute(empty.getPath());
        assertTrue(server.uploadedLogs().isEmpty());
        empty.delete();
        Files.write(new File(dir, "a.log").toPath(), "trace a".getBytes("UTF-8"));
        Files.write(new File(dir, "b.log").toPath(), "trace b".getBytes("UTF-8"));
        // Advancing the main looper three seconds lets the upload queued there run; sorting makes
        // the check independent of which file goes first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Support.idleUntil(() -> crashFiles().length == 0);
        assertEquals("[trace a, trace b]", server.uploadedLogs().stream().sorted().toList().toString());

        // With the server down the upload fails and c.log stays on disk.
        server.stop();
        Files.write(new File(dir, "c.log").toPath(), "trace c".getBytes("UTF-8"));
        new CrashUploadTask(null, null, RuntimeEnvironment.getApplication(), true).execute(dir.getPath());
        assertEquals(1, crashFiles().length);
    }
}
