package com.jalnedex.android.zsgg;

import static com.jalnedex.android.zsgg.RouteTest.row;
import static com.jalnedex.android.zsgg.RouteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;

import com.jalnedex.android.zsgg.ui.clock.ClockActivity;
import com.jalnedex.android.zsgg.ui.services.Ring;
import com.jalnedex.android.zsgg.ui.services.ShockBootReceiver;
import com.jalnedex.android.zsgg.ui.services.XlcxServices;
import com.jalnedex.android.zsgg.ui.zpms.ZpXlDetail;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.db.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

/** Alarm list, the alarm and GPS service, start at boot. */
public class AlarmTest extends AppTest {

	/** A pending alarm on 202 direction 1 at 幸福路口 (stop 5), one stop ahead, in the given mode. */
	static Ring ring(String lineId, String stationId) {
		Ring ring = new Ring();
		ring.setXlName("202");
		ring.setRouteid("202");
		ring.setLink("1");
		ring.setOrigin_terminus("宿城新区客运站开往宿迁汽车客运东站");
		ring.setDcxName("幸福路口");
		ring.setStationId(stationId);
		ring.setCount(1);
		ring.setLineId(lineId);
		ring.setModel(lineId.equals("0") ? "响铃" : "震动");
		ring.setJutxName("距离1站提醒");
		ring.setState("0");
		FinalDb.create(RuntimeEnvironment.getApplication()).save(ring);
		return ring;
	}

	private static Intent tick() {
		Robolectric.buildService(XlcxServices.class).create();
		settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void alarmRingsOnceWhenABusIsNearAndTheAlertSilencesIt() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Ring ring = ring("0", "5");
		Intent alert = tick();
		assertEquals(ZpXlDetail.class.getName(), alert.getComponent().getClassName());
		assertEquals(String.valueOf(ring.getId()), alert.getStringExtra("status"));
		assertTrue(Constants.mediaPlayer.isPlaying());
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		assertEquals("1", db.findById(ring.getId(), Ring.class).getState());

		start(ZpXlDetail.class, alert);
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("202路,幸福路口站,距离1站提醒", shadowOf(box).getMessage().toString());
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("不响铃", db.findById(ring.getId(), Ring.class).getModel());
		assertNull(Constants.mediaPlayer);
		Constants.isAlertRing = false;
		assertNull(tick());
	}

	@Test
	public void farBusWaitsAndVibrateAlarmVibrates() {
		Ring far = ring("2", "6");
		assertNull(tick());
		assertEquals("0", FinalDb.create(RuntimeEnvironment.getApplication()).findById(far.getId(), Ring.class).getState());
		server.data.optJSONArray("vehicles").optJSONObject(1).remove("stop");
		try {
			server.data.optJSONArray("vehicles").optJSONObject(1).put("stop", 5);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		assertEquals(ZpXlDetail.class.getName(), tick().getComponent().getClassName());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void alarmWaitsWhileAnAlertShowsAndStopsWithTheService() {
		Robolectric.buildService(XlcxServices.class).create().destroy();
		settle();
		Ring ring = ring("2", "5");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Constants.isAlertRing = true;
		assertNull(tick());
		assertEquals("0", FinalDb.create(RuntimeEnvironment.getApplication()).findById(ring.getId(), Ring.class).getState());
	}

	@Test
	public void alarmListOpensAndDeletes() {
		ClockActivity clock = start(ClockActivity.class);
		assertEquals("当前没有响铃记录!", toast());
		Ring older = ring("0", "6");
		Ring ring = ring("2", "5");
		clock = start(ClockActivity.class);
		assertEquals("幸福路口", text(row(clock, 0), R.id.dxzName));
		assertEquals("震动", text(row(clock, 0), R.id.model));
		ListView list = clock.findViewById(R.id.listview);
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(clock).getNextStartedActivity();
		assertEquals(String.valueOf(ring.getId()), detail.getStringExtra("id"));
		assertEquals("202", new UserSession(clock).getxlstatus()[0]);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		settle();
		assertEquals(1, FinalDb.create(clock).findAll(Ring.class).size());
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(String.valueOf(older.getId()), shadowOf(clock).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void bootStartsTheServiceUnlessItRuns() {
		Application app = RuntimeEnvironment.getApplication();
		new ShockBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.jalnedex.android.zsgg.ui.services.XlcxServices", started.getAction());
		assertEquals(XlcxServices.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, XlcxServices.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		new ShockBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
