/*
 * Opens SplashActivity, then keeps building each activity the last one started, passing along that
 * intent, until a screen starts nothing more. The decor view of that final screen is drawn into a
 * bitmap and saved as a PNG, and printTexts then lists the screen's visible texts. The NATIVE
 * graphics mode is what makes Robolectric draw real pixels for the picture.
 */
package com.wellaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): opens the launcher as the phone does, follows the screens it leads to,
 * saves a picture of the screen it reached to target/screen.png and prints that screen's texts.
 * Run by name only: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.url());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(screen);
        while (next != null) {
            // The component's class name must name an Activity, or asSubclass throws. Passing the
            // intent gives the new screen its extras, and the loop ends only when a screen starts
            // no further activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            waitUntil(() -> true);
            next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        // The decor view must be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen.getClass().getSimpleName() + " (picture: target/screen.png)");
        printTexts(root);
    }

    /**
     * Walks the view tree depth first in child order. A view that is not VISIBLE is skipped along
     * with all its children, and only TextViews with non-empty text are printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
