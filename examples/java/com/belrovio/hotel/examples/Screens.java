/*
 * Shared setup and output for the example starts. standIns sets the JVM's proxy properties from
 * StandInServer and registers a binder for HostRemoteControlService, and it must run before the
 * app binds. show prints a screen's visible text tree to stdout and saves its decor view as a PNG.
 */
package com.belrovio.hotel.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.smarthome.plugin.communicate.HostRemoteControlService;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInServer;

/**
 * What the starts share: the stand-ins they run with, and what they show of a screen or dialog:
 * its visible text on stdout and a PNG screenshot under target/screens/.
 */
public class Screens {

    /** Starts the stand-in server as the JVM's proxy and makes the stand-in host service available. */
    public static Application standIns() throws Exception {
        // proxySettings' entries become system properties, so code in this JVM that reads the
        // proxy properties routes through the server.
        System.getProperties().putAll(StandInServer.start(0).proxySettings());
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder to any bindService for that component, so the app reaches
        // HostRemoteControlService without a running host.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HostRemoteControlService.class), new HostRemoteControlService().onBind(null));
        return app;
    }

    public static void show(String name, Activity activity) throws IOException {
        show(name, activity.getWindow().getDecorView());
    }

    public static void show(String name, Dialog dialog) throws IOException {
        show(name, dialog.getWindow().getDecorView());
    }

    private static void show(String name, View root) throws IOException {
        System.out.println("=== " + name);
        printText(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        // createBitmap rejects a zero width or height, so a view that hasn't been laid out still
        // gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A second show with the same name overwrites the earlier PNG.
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    (screenshot " + png + ")");
    }

    private static void printText(View view) {
        // isShown is false when the view or any ancestor isn't visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field with a hint prints the hint in parentheses, e.g. "(Room number)"; a
            // field with neither prints nothing.
            String text = tv.getText().length() > 0 ? tv.getText().toString()
                    : tv.getHint() != null ? "(" + tv.getHint() + ")" : "";
            if (!text.isEmpty()) {
                // Continuation lines of multi-line text are indented eight spaces so they sit
                // under the first line.
                System.out.println("    [" + view.getClass().getSimpleName() + "] " + text.replace("\n", "\n        "));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
