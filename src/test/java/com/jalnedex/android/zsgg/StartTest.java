/*
 * Checks that the manifest's launch intent opens LoadingActivity, which starts MainActivity1 and
 * finishes. It then lays out the menu at 480×800 and compares the nine grid labels. It prints
 * every text on screen and draws the window into target/main-menu.png. Finally it checks from that
 * bitmap's pixels that the active banner dot differs from the background and from the next dot.
 */
package com.jalnedex.android.zsgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.jalnedex.android.zsgg.ui.LoadingActivity;
import com.jalnedex.android.zsgg.ui.MainActivity1;

import org.junit.Test;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Start: the manifest's launcher leads to the main menu. Also the README's start command:
 * it prints the main menu's texts and writes target/main-menu.png.
 */
public class StartTest extends AppTest {

	@Test
	public void launcherLeadsToMainMenu() throws Exception {
		// The intent comes from the package manager, so it follows the launcher entry that the
		// manifest declares.
		Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalnedex.android.zsgg");
		LoadingActivity loading = start(LoadingActivity.class, launch);
		Intent main = org.robolectric.Shadows.shadowOf(loading).getNextStartedActivity();
		assertEquals(MainActivity1.class.getName(), main.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		MainActivity1 menu = start(MainActivity1.class, main);
		GridView grid = menu.findViewById(R.id.gridview);
		View root = menu.getWindow().getDecorView();
		// The view tree is measured and laid out by hand at a fixed size, so the views have real
		// bounds before the bitmap is drawn and the dot pixels are read.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		assertEquals(Arrays.asList("按路线查", "按站点查", "换乘查询", "通知公告", "公交新闻", "预约响铃", "公交收藏", "投诉评价", "个人中心"),
				texts(grid));
		System.out.println("Main menu: " + texts(root));
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// FileOutputStream throws if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the banner's dots: the active one (first) stands out from the screen and from the inactive one
		View dots = menu.findViewById(R.id.viewflowindic);
		int[] at = new int[2];
		dots.getLocationInWindow(at);
		// Takes the radius as a quarter of the indicator's height and places the dots 3 radii
		// apart. For example, with width 100 and height 20, the radius is 5 and first = (100 − 30)
		// / 2 + 7.5 = 42.5. The next dot is then at 57.5.
		float radius = dots.getHeight() / 4f, first = (dots.getWidth() - 2 * radius * 3) / 2 + radius * 1.5f;
		int y = at[1] + dots.getHeight() / 2, active = shot.getPixel(at[0] + (int) first, y);
		// The pixel one step inside the indicator's left edge stands for the background. Its
		// luminance must differ from the active dot's by more than 0.3.
		assertTrue(Math.abs(Color.luminance(active) - Color.luminance(shot.getPixel(at[0] + 1, y))) > 0.3f);
		// The pixel at the second dot's centre must not equal the active dot's colour.
		assertNotEquals(active, shot.getPixel(at[0] + (int) (first + radius * 3), y));
	}
}
