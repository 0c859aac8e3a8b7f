/*
 * Starts the app under Robolectric, which is its host here (see Device), with the backend
 * stand-in up: the manifest's launcher activity, or the activity that -Dactivity names with the
 * extras that -Dextras gives ("storyIndex=1,lastTime=0"; whole numbers go as int extras). It runs
 * the main looper, opening the activities the app starts, until the screen settles, then prints
 * the top activity's name and visible texts and writes a screenshot to -Dscreenshot
 * (target/screen.png). It is started by the README's start command, not by the tests.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = Device.start();
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.contains(".") ? name : "com.telvotra.mahtab." + name);
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2 && pair[1].matches("-?\\d{1,9}")) {
                intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            } else if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        Device.launch(intent);

        // settled: two seconds with no request to the server and no activity to open
        final long[] quietSince = {System.currentTimeMillis(), 0};
        Device.waitFor(() -> {
            try {
                if (backend.requests().size() != quietSince[1] || Device.followStartedActivity() != null) {
                    quietSince[0] = System.currentTimeMillis();
                    quietSince[1] = backend.requests().size();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return System.currentTimeMillis() - quietSince[0] > 2000;
        }, 120000);

        Activity top = Device.top;
        View screen = top.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Top activity: " + top.getClass().getName());
        System.out.print(Device.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Only the latest dialog is listed and drawn, centred on the screen; a device would show
        // every open dialog and place each by its window's gravity.
        if (dialog != null && dialog.isShowing() && activityOf(dialog.getContext()) == top) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            System.out.print(Device.texts(window));
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        String path = System.getProperty("screenshot", "target/screen.png");
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
        backend.stop();
    }

    private static Context activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }
}
