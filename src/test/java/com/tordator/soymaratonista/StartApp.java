/*
 * Launches the app through AppTestSupport and, when the dismissNotice system property is true,
 * taps the notice's exit button. It then idles the main looper for five seconds so startup work
 * can finish. After that it draws the activity window into a bitmap, draws any showing dialog
 * centred over a dimmed layer, since a dialog has its own window outside the decor view, and
 * writes the result as a PNG.
 */
package com.tordator.soymaratonista;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app as Android's launcher does, lets the startup work run and writes
 * what the screen shows to target/screenshot.png. Run it with the README's start command. With
 * -DdismissNotice=true the startup notice is accepted, as a person would, before the screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainDrawerActivity activity = AppTestSupport.launch();
		// Boolean.getBoolean reads a system property and is false when the property is missing or
		// is anything other than "true".
		if (Boolean.getBoolean("dismissNotice")) {
			AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_salir).performClick();
		}
		long end = System.currentTimeMillis() + 5000;
		// A fixed wait rather than waitUntil, because no single condition marks the end of startup
		// work.
		while (System.currentTimeMillis() < end) {
			AppTestSupport.idle();
			Thread.sleep(50);
		}

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the size of the laid-out decor view; a zero width or height would make
		// createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		decor.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			// An alpha of 128 out of 255 darkens the screen by about half, as a dialog's
			// background dim does.
			canvas.drawARGB(128, 0, 0, 0);
			// Centres the dialog: on a screen 480 pixels wide, a dialog 400 pixels wide starts at
			// (480 - 400) / 2 = 40.
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		File file = new File("target/screenshot.png");
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
