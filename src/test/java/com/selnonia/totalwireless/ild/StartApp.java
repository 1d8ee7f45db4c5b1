package com.selnonia.totalwireless.ild;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

/**
 * The README's start (mvn test -Dtest=StartApp; surefire does not pick it up by itself): Robolectric
 * as the phone runs the app from its launcher intent, with the stand-in server answering. The host
 * answers the permission prompt with Allow, lets the splash's timer run and opens the screen the
 * app asks for. Each screen's name and texts are printed and its picture saved in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13055550123");
        Phone.wifi(true);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcherActivity = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(launcherActivity.activityInfo.packageName, launcherActivity.activityInfo.name);
        Activity splash = Phone.open(launcher);
        show(splash);

        ShadowActivity.PermissionsRequest prompt = shadowOf(splash).getLastRequestedPermission();
        if (prompt != null) {
            System.out.println("Permission prompt " + Arrays.toString(prompt.requestedPermissions) + ": Allow");
            shadowOf(app).grantPermissions(prompt.requestedPermissions);
            int[] allowed = new int[prompt.requestedPermissions.length];
            Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, allowed);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        show(Phone.next(splash));
    }

    private static void show(Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        for (String text : Phone.texts(screen)) {
            System.out.println("   " + text.replace("\n", "\n   "));
        }
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }
}
