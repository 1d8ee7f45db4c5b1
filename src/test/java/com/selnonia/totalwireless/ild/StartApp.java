package com.selnonia.totalwireless.ild;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start (mvn test -Dtest=StartApp; surefire does not pick it up by itself): the app
 * as the phone runs it from its launcher intent, with the stand-in server answering. The host
 * answers the permission prompt with Allow, lets the splash's timer run and opens the screen the
 * app asks for. Each screen's name and texts are printed and its picture saved in target/screens.
 */
public class StartApp extends Phone {

    @Test
    public void start() throws Exception {
        Activity splash = launch();
        show(splash);
        if (answerPrompt(splash, true)) {
            System.out.println("Permission prompt: Allow");
        }
        idleFor(700);
        show(next(splash));
    }

    private static void show(Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        for (String text : texts(screen)) {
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
