package com.jalnedex.android.zsgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.jalnedex.android.zsgg.ui.LoadingActivity;
import com.jalnedex.android.zsgg.ui.MainActivity1;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * J1/J2 start: the manifest's launcher leads to the main menu. Also the README's start command:
 * it prints the main menu's texts and writes target/main-menu.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void launcherLeadsToMainMenu() throws Exception {
		Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalnedex.android.zsgg");
		LoadingActivity loading = start(LoadingActivity.class, launch);
		Intent main = org.robolectric.Shadows.shadowOf(loading).getNextStartedActivity();
		assertEquals(MainActivity1.class.getName(), main.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		MainActivity1 menu = start(MainActivity1.class, main);
		GridView grid = menu.findViewById(R.id.gridview);
		View root = menu.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		assertEquals(Arrays.asList("按路线查", "按站点查", "换乘查询", "通知公告", "公交新闻", "预约响铃", "公交收藏", "投诉评价", "个人中心"),
				texts(grid));
		System.out.println("Main menu: " + texts(root));
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
