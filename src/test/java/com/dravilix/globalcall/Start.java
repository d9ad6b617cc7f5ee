package com.dravilix.globalcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import device.DeviceProvider;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts one screen as Android would: mvn -B test -Dtest=Start -Dscreen=NAME [-Ddevice=FILE].
 * Prints each visible text, a list row to a line, and saves the screen to target/NAME.png. The
 * tests share its device and settle helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Registers the device's providers, filled from a device file's text. */
	static DeviceProvider device(String deviceFile) {
		// Background work runs where it is started; its results still go through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DeviceProvider provider = Robolectric.setupContentProvider(
				DeviceProvider.class, "com.android.contacts;call_log");
		provider.fill(deviceFile);
		return provider;
	}

	/** Lets every looper, the query worker's and the main one, run what it has. */
	static void settle() {
		for (int i = 0; i < 3; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
	}

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "ContactListActivity");
		device(new String(Files.readAllBytes(Paths.get(System.getProperty(
				"device", "stubs/device.txt"))), "UTF-8"));
		Activity activity = Robolectric.buildActivity(
				Class.forName(getClass().getPackage().getName() + "." + screen)
						.asSubclass(Activity.class)).setup().get();
		settle();
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/" + screen + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView || view.getParent() instanceof AdapterView) {
			String line = texts(view).trim();
			if (!line.isEmpty()) {
				System.out.println(line);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static String texts(View view) {
		String texts = "";
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		} else if (view instanceof TextView) {
			texts = ((TextView) view).getText() + "   ";
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return texts;
	}
}
