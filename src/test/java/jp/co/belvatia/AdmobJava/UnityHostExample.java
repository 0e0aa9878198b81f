package jp.co.belvatia.AdmobJava;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The host's part: launches AdmobController as Android launches the launcher activity, then calls the
// contact points as the game's Unity scripts do, printing each result. Run it as the README says.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test public void run() {
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<AdmobController> controller = Robolectric.buildActivity(AdmobController.class, launcher).setup();

		AdmobController.initAds(System.getProperty("ads.key", "ca-app-pub-0000000000000000/0000000000"));
		System.out.println("getAdsKey: " + AdmobController.getAdsKey());
		AdmobController.startAds();
		System.out.println("mannerMode: " + AdmobController.mannerMode());
		System.out.println("AvailMem: " + AdmobController.AvailMem());
		System.out.println("Threshold: " + AdmobController.Threshold());
		System.out.println("LowMemory: " + AdmobController.LowMemory());
		String wallpaper = System.getProperty("wallpaper", "wallpaper.png");
		System.out.println("FileCopy " + wallpaper + ": " + AdmobController.FileCopy(wallpaper));
		AdmobController.stopAds();

		controller.destroy();
	}
}
