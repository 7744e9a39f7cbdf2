package com.jalnedex.android.zsgg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.nox.android.http.http.FinalHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ebus.BusServer;

/**
 * Base of the screen tests: a fresh bus-information stand-in per test and the app's shared state reset;
 * screens are laid out and drawn on a 480×800 phone, and clicks are taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected BusServer server;

	@Before
	public void startServer() throws Exception {
		server = new BusServer(0);
		Constants.SERVER = server.url();
		Constants.notLoggedIn = true;
		Constants.settings = "";
		Constants.register = "";
		Constants.activityid = 0;
		Constants.isAlertRing = false;
		Constants.gpslist = new ArrayList<>();
		Constants.arrivedata = new ArrayList<>();
		Constants.serviceHanlder = null;
		Constants.mediaPlayer = null;
		Constants.vibrator = null;
		FinalHttp.running.set(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the requests in flight have answered and nothing more is due. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		while (quiet < 4 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = FinalHttp.running.get() == 0 ? quiet + 1 : 0;
			sleep(40);
		}
	}

	/** Runs the main looper until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(40);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached");
		}
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get();
		settle();
		return activity;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The class name of the next activity this one started, or null. */
	protected static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}

	/** All texts shown under a view, in order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	protected static void click(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/** A finger's tap on the middle of a view, through its window: it reaches only a view that shows and has room. */
	protected static void tap(View view) {
		settle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}
}
