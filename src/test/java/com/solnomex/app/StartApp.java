package com.solnomex.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solnomex.app.api.Client;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host (README: mvn test -Dtest=StartApp), against the backend replacement at
 * -Dserver (default http://127.0.0.1:8090/): launches the launcher activity, prints what the first
 * screen shows and saves target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Client.setBaseUrl(System.getProperty("server", "http://127.0.0.1:8090/"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = main.getWindow().getDecorView();
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end)
			TestEnv.waitFor(() -> true);
		System.out.println("SCREEN: " + TestEnv.texts(root));
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SCREENSHOT: target/start.png");
	}
}
