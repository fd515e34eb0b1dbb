/*
 * Uses Robolectric's native graphics mode, so drawing the decor view gives real pixels rather than
 * a blank bitmap. Nothing is asserted; the run fails only if a step throws, and otherwise it
 * prints the screen's class and the PNG path.
 */
package com.misavio.fakecallprank2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, run by name (see README): Robolectric hosts the launcher activity that the
 * manifest names, "Let's go" is pressed as a first-time user would, the splash's delay passes,
 * and the screen reached is drawn to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by the name in the launch intent, so the test follows whichever
		// activity the manifest marks as the launcher.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent()
				.getClassName()).asSubclass(Activity.class), launch).setup().get();

		splash.findViewById(R.id.letsgo).performClick();
		// 4000 ms covers the splash's delay, which StartTest pins at exactly 4000 ms after the
		// press.
		Device.idle(4000);

		Intent next = Device.started(splash);
		// Started intents that have no component or belong to another package are skipped until
		// one of this app's own screens is found.
		while (next.getComponent() == null
				|| !next.getComponent().getPackageName().equals(app.getPackageName())) {
			next = Device.started(splash);
		}
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent()
				.getClassName()).asSubclass(Activity.class), next).setup().get();
		// Runs posted work so the new screen is laid out and has a size to draw.
		Device.idle(0);

		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + screen.getClass().getName() + ", screen saved to "
				+ png.getAbsolutePath());
	}
}
