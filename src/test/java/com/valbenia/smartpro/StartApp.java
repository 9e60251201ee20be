/*
 * Boots the app's launcher activity under Robolectric against a local StubServer, follows each
 * screen it routes to, then prints the visible view tree and renders it to a PNG. The server's
 * address is published as a system property before any activity starts, and the property is
 * cleared and the server stopped in finally, even if startup throws.
 */
package com.valbenia.smartpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tuya.smart.home.sdk.TuyaStandIn;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the app here, as the launcher does: the manifest's launcher activity under Robolectric,
 * with the Tuya stand-in and the local stub server. Prints what the screen shows and saves a
 * picture of it to target/screen.png. Not part of the test run (its name doesn't end in Test):
 *   mvn -B test -Dtest=StartApp [-Dapp.account=cook@example.com -Dapp.password=secret1]
 * With an account the stand-in holds that (registered, signed-in) account, so the app opens the home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        // Port 0 is passed and the real address is read back from url(), so no fixed port is
        // assumed.
        server.start(0);
        System.setProperty("smartpro.api.url", server.url());
        try {
            // Clears whatever TuyaStandIn holds from earlier runs in the same JVM, so only the
            // optional account added below exists.
            TuyaStandIn.reset();
            String account = System.getProperty("app.account");
            if (account != null) {
                TuyaStandIn.addAccount("1", account, System.getProperty("app.password", "secret1"), true);
            }
            // The launch intent comes from the package manager, so whichever activity the manifest
            // declares as launcher is started, not a class named here.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            Activity shown = splash;
            // Thirty rounds of 500 ms give 15 seconds of looper time. Only the activity currently
            // shown is asked for a started intent, and getNextStartedActivity consumes it, so each
            // start is built once and a chain of routes is followed to its end.
            for (int i = 0; i < 30; i++) {   // the splash plays, then routes
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Intent next = shadowOf(shown).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    shown = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
            }
            System.out.println("Screen: " + shown.getClass().getName());
            print(shown.getWindow().getDecorView(), "  ");
            View root = shown.getWindow().getDecorView();
            // Sizes the decor view to exactly 1080×1920 and lays it out at that size, so the
            // drawing fills the bitmap created with the same dimensions.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(picture));
            java.io.File file = new java.io.File(System.getProperty("user.dir"), "target/screen.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
            System.clearProperty("smartpro.api.url");
        }
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the package id of the app's own resources, are named;
        // NO_ID (-1) and framework ids are skipped. For example 0x7f0a0012 >>> 24 is 0x7f, so its
        // entry name is printed.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither id nor text isn't printed and its children keep the same indent, so
        // plain wrapper layouts drop out of the listing.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), id.isEmpty() && text.isEmpty() ? indent : indent + "  ");
            }
        }
    }
}
