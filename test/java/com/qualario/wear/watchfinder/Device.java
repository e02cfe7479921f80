package com.qualario.wear.watchfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The system's part for both apps' tests (a shared test source of the phone and the watch modules). */
public final class Device {

    private Device() {
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs each service started so far, and those they start, as the system would: on the service's
     * own worker, while the main thread goes on. A service ends when it stops itself; one whose
     * worker is left waiting is returned, still running.
     */
    public static List<IntentService> runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<IntentService> running = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends IntentService> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            ServiceController<? extends IntentService> service =
                    Robolectric.buildService(type, intent).create().startCommand(0, 1);
            Thread worker = ReflectionHelpers.<Looper>getField(service.get(), "mServiceLooper").getThread();
            for (int waiting = 0; !shadowOf(service.get()).isStoppedBySelf() && waiting < 20; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
                waiting = worker.getState() == Thread.State.WAITING ? waiting + 1 : 0;
            }
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
            } else {
                running.add(service.get());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return running;
    }

    /**
     * Starts the manifest's launcher activity under its application, runs it for a few seconds, writes
     * a PNG of its window (with an open dialog drawn over it) and prints the texts on the screen.
     */
    public static void launch(String png) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, start).setup().get();
        idle(3000);

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        print(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            print(window);
        }
        File file = new File(png);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + file.getAbsolutePath());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("TEXT " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
