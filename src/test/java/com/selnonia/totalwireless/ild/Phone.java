package com.selnonia.totalwireless.ild;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnonia.totalwireless.ild.dialer.AdditionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The phone that the tests and the start run the app on: Robolectric plus the host's part (its
 * line-1 number, its Wi-Fi, the stand-in server, a user's taps and answers to prompts). Native
 * graphics measure text as a phone does, which the intro's font sizing needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Phone {

    public static final String LINE_1 = "13055550123";

    protected Application app;

    @Before
    public void newPhone() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(LINE_1);
        wifi(true);
        // A new process: the app's singletons start over.
        Object balance = balanceObject();
        ReflectionHelpers.setField(balance, "isMakingRequest", false);
        ReflectionHelpers.setField(balance, "isReady", false);
        ReflectionHelpers.setStaticField(AdditionActivity.class, "svc", null);
        AdditionActivity.outgoingNumber = "";
    }

    /** Lets a balance fetch that the test started end, so that its reply can't reach the next test. */
    @After
    public void settle() throws InterruptedException {
        Object balance = balanceObject();
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(balance, "isMakingRequest"));
    }

    private static Object balanceObject() {
        return ReflectionHelpers.getStaticField(BalanceObject.class, "instance");
    }

    /** The phone's Wi-Fi, on or off, and no mobile data; Robolectric's default networks carry no type name. */
    public void wifi(boolean connected) {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Starts the activity of the launcher intent, as the package manager resolves it. */
    public Activity launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo activity = app.getPackageManager().resolveActivity(launcher, 0);
        return open(launcher.setClassName(activity.activityInfo.packageName, activity.activityInfo.name));
    }

    /** Answers the activity's last permission prompt with Allow or Deny; false if it asked nothing. */
    public boolean answerPrompt(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        if (prompt == null) {
            return false;
        }
        if (allow) {
            shadowOf(app).grantPermissions(prompt.requestedPermissions);
        }
        int[] answers = new int[prompt.requestedPermissions.length];
        Arrays.fill(answers, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, answers);
        idle();
        return true;
    }

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen the activity asked the system for last, opened. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        return open(shadowOf(from).getNextStartedActivity());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, as background replies come in (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idleFor(50);
        }
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView shown : shownTexts(view)) {
            texts.add(shown.getText().toString());
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Taps the shown view with the given text, or the view with the given id. */
    public static void tap(Activity activity, String text) {
        View view = null;
        for (TextView shown : shownTexts(activity.getWindow().getDecorView())) {
            if (view == null && shown.getText().toString().equals(text)) {
                view = shown;
            }
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + texts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();   // a tap on a label reaches the clickable row around it
        }
        view.performClick();
        idle();
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The shown text views with text, in layout order. */
    private static List<TextView> shownTexts(View view) {
        List<TextView> shown = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            shown.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown;
    }
}
