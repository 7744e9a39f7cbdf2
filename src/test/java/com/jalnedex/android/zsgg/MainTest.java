/*
 * Covers the loading screen with push registration and the update offer, the main grid with its
 * login-only entries, and the options menu. Push registration is read from PushManager's static
 * startCount and lastApiKey. The update check is driven by the version value in the server data.
 * Screens are started through AppTest's start, and their next activities are read through next.
 */
package com.jalnedex.android.zsgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.baidu.android.pushservice.PushManager;
import com.jalnedex.android.widget.CircleFlowIndicator;
import com.jalnedex.android.zsgg.ui.LoadingActivity;
import com.jalnedex.android.zsgg.ui.LoginActivity;
import com.jalnedex.android.zsgg.ui.MainActivity1;
import com.jalnedex.android.zsgg.ui.axlc.AxlcActivity;
import com.jalnedex.android.zsgg.ui.services.XlcxServices;
import com.jalnedex.android.zsgg.util.Constants;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start-up, main menu, options menu. */
public class MainTest extends AppTest {

	@Test
	public void pushRegistersOnceAndANewerVersionOffersTheApk() throws Exception {
		// startCount is static and outlives a single test, so the check compares it with the value
		// read here.
		int before = PushManager.startCount;
		// A version of 2 in the server data makes the loading screen offer an update dialog.
		server.data.put("version", 2);
		LoadingActivity loading = start(LoadingActivity.class);
		assertEquals(before + 1, PushManager.startCount);
		assertEquals("YOUR_PUSH_API_KEY", PushManager.lastApiKey);
		android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting must download the package and start ACTION_VIEW with the package-archive type
		// on a file that is not empty.
		offer.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent install = shadowOf(loading).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
		// A second start in the same process must not register push again, so the count stays at
		// before plus one.
		start(LoadingActivity.class);
		assertEquals(before + 1, PushManager.startCount);
	}

	@Test
	public void declinedUpdateOrFailedCheckOpensTheMenu() throws Exception {
		server.data.put("version", 2);
		LoadingActivity loading = start(LoadingActivity.class);
		// Declining the update opens the main menu. So does a failed check after the server is
		// stopped.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(MainActivity1.class.getName(), next(loading));
		server.stop();
		loading = start(LoadingActivity.class);
		assertEquals(MainActivity1.class.getName(), next(loading));
	}

	@Test
	public void menuGridOpensScreensAndGatesLoginOnlyEntries() throws Exception {
		MainActivity1 main = start(MainActivity1.class);
		// Creating the main menu starts XlcxServices.
		assertEquals(XlcxServices.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		GridView grid = main.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		assertEquals(AxlcActivity.class.getName(), next(main));
		// Entries 6 and 7 need a login. While logged out they record which entry was asked for in
		// Constants.settings and open LoginActivity. After login, entry 7 opens the complaints
		// list.
		grid.performItemClick(null, 6, 6);
		assertEquals("用户未登录,请登录！", toast());
		assertEquals(LoginActivity.class.getName(), next(main));
		assertEquals("gjsc", Constants.settings);
		grid.performItemClick(null, 7, 7);
		assertEquals("pjts", Constants.settings);
		assertEquals(LoginActivity.class.getName(), next(main));
		Constants.notLoggedIn = false;
		grid.performItemClick(null, 7, 7);
		assertEquals(com.jalnedex.android.zsgg.ui.pjts.PjtsListActivity.class.getName(), next(main));
		// Two adverts give two indicator pages, and the banner must take more than half the flow
		// view's height.
		assertEquals(2, ((CircleFlowIndicator) main.findViewById(R.id.viewflowindic)).getCount());
		assertEquals("", ((android.widget.Button) main.findViewById(R.id.backBtn)).getText().toString());
		assertTrue(main.findViewById(R.id.banner).getHeight() * 2 > main.findViewById(R.id.viewflow).getHeight());
	}

	@Test
	public void noAdvertsShowOneEmptyBanner() throws Exception {
		// An empty advert list still gives one page.
		server.data.put("advs", new JSONArray());
		MainActivity1 main = start(MainActivity1.class);
		assertEquals(1, ((CircleFlowIndicator) main.findViewById(R.id.viewflowindic)).getCount());
	}

	@Test
	public void optionsMenuReloginShareAndExit() {
		MainActivity1 main = start(MainActivity1.class);
		// A PopupMenu's empty Menu gives onCreateOptionsMenu a menu to inflate into outside a real
		// action bar.
		Menu menu = new PopupMenu(main, null).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.logo));
		assertEquals(LoginActivity.class.getName(), next(main));
		Constants.notLoggedIn = false;
		main.onOptionsItemSelected(menu.findItem(R.id.logo));
		assertTrue(toast().endsWith("已登录，无需重新登录！"));
		// The share item builds an SMS intent whose body ends with the server's download link.
		main.onOptionsItemSelected(menu.findItem(R.id.setting));
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getData().toString());
		assertTrue(sms.getStringExtra("sms_body").endsWith(server.url() + "download/sqzsgg.apk"));
		AxlcActivity axlc = start(AxlcActivity.class);
		// Exiting from AxlcActivity must finish both it and the earlier main activity once the
		// confirm button is tapped.
		axlc.onOptionsItemSelected(menu.findItem(R.id.exit));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		// the dialog theme is dark: its text must be light
		assertTrue(android.graphics.Color.luminance(((android.widget.TextView) confirm.findViewById(R.id.pTitle)).getCurrentTextColor()) > 0.5f);
		// tap rather than performClick, so the button must really show and have room in the
		// dialog's window.
		tap(confirm.findViewById(R.id.confirm_btn));
		assertTrue(axlc.isFinishing());
		assertTrue(main.isFinishing());
		assertFalse(confirm.isShowing());
	}
}
