/*
 * Runs as a single Robolectric test: it starts the app through AppDriver, logs in when system
 * properties ask for it, prints the visible texts and draws the decor view into a PNG. NATIVE
 * graphics mode makes the drawing produce real pixels, and the qualifiers fix a 360 by 640 dp
 * screen, so the capture always has the same size.
 */
package com.soltevex.teamleader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app under Robolectric as Android would, prints what
 * the screen shows and saves a screenshot to target/screen.png. With -Demail=... -Dpassword=...
 * it signs in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {
  @Test
  public void start() throws Exception {
    AppDriver app = AppDriver.start();
    if (System.getProperty("email") != null) {
      // The password defaults to an empty string when only email is given.
      app.login(System.getProperty("email"), System.getProperty("password", ""));
    }
    System.out.println("=== Screen ===");
    for (String text : app.texts()) {
      System.out.println(text);
    }
    View root = app.root();
    // The bitmap takes the laid-out root's size; a zero width or height makes createBitmap throw
    // IllegalArgumentException.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    // The picture skips the entry animations, which a real frame clock would have played.
    skipLayoutAnimations(root);
    root.draw(new Canvas(bitmap));
    // The relative path resolves against the working directory; if target/ is missing,
    // FileOutputStream throws FileNotFoundException.
    File file = new File("target/screen.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("=== Screenshot: " + file.getAbsolutePath() + " ===");
  }

  private static void skipLayoutAnimations(View view) {
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      // Removed from every group, nested ones included, before the single draw call.
      group.setLayoutAnimation(null);
      for (int i = 0; i < group.getChildCount(); i++) {
        skipLayoutAnimations(group.getChildAt(i));
      }
    }
  }
}
