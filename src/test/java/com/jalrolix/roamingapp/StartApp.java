/*
 * Walks through up to five screens the way a user would. It resolves the launcher activity, builds
 * it with Robolectric, and lets the main looper and backend run. Then it prints the visible texts
 * and writes a PNG of the window. The next screen comes from the next started intent that has a
 * component. Intents with only an action are printed and skipped, and the walk ends when none is
 * left.
 */
package com.jalrolix.roamingapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its users start it, not a test (surefire's default run skips the name): the launcher activity
 * found from a MAIN/LAUNCHER intent, then each activity it starts; prints every screen's texts and saves its PNG
 * under target/. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("backend: " + TestBackend.SERVER.getBaseUrl());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        String launcher = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(context, launcher);
        // The limit of five also stops screens that keep starting one another.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Idles at most ten one-second steps and stops early once an activity has been started
            // or the next-task time is zero, which is taken to mean nothing is scheduled.
            for (int s = 0; s < 10 && shadowOf(activity).peekNextStartedActivity() == null
                    && !Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); s++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                TestBackend.settle();
            }
            TestBackend.settle();
            View decor = activity.getWindow().getDecorView();
            System.out.println("== " + screen + ". " + cls.getSimpleName());
            List<String> texts = new ArrayList<>();
            collect(decor, texts);
            for (String t : texts) System.out.println("   " + t);
            File png = new File("target", "start-" + screen + "-" + cls.getSimpleName() + ".png");
            // The bitmap takes the laid-out window's size, so the PNG shows the whole screen as
            // drawn.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   -> " + png.getAbsolutePath());
            // the app's own activities are followed; others (a permission request, a call) are only named
            intent = shadowOf(activity).getNextStartedActivity();
            // Only an intent with a component names a class to build. Any intent without one is
            // logged and skipped, until one with a component turns up or none is left.
            for (; intent != null && intent.getComponent() == null; intent = shadowOf(activity).getNextStartedActivity()) {
                System.out.println("   (starts " + intent.getAction() + ", not followed)");
            }
        }
    }

    private static void collect(View v, List<String> texts) {
        // A hidden view and everything under it are skipped, and texts come out depth first in
        // child order.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
