/*
 * Robolectric tests of AdmobController, which is launched through the manifest's launcher intent
 * before each test and destroyed after it unless the test already did so. The tests check its
 * screen layout, the lifecycle calls it passes to the player, the banner that its static contact
 * points build, show and hide, its system queries, its file helpers, and the fallback values those
 * points give once no activity is live. Most checks read the messages the player and banner views
 * log under the tags "Unity" and "Ads". The ads key is static, so each test counts on destroy
 * having cleared it.
 */
package jp.co.belvatia.AdmobJava;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdmobControllerTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set afresh by launch before every test: the intent, the controller that drives the
	 * lifecycle, the activity it made, and the content frame whose children the tests count.
	 */
	private Intent launcher;
	private ActivityController<AdmobController> controller;
	private AdmobController activity;
	private ViewGroup content;

	// Launched as Android launches the app: through the manifest's launcher intent.
	@Before public void launch() {
		Context app = RuntimeEnvironment.getApplication();
		// Resolves the manifest's MAIN/LAUNCHER activity, so the tests fail if the manifest stops
		// pointing at AdmobController.
		launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create through resume, so the player is attached and focused before any
		// test body runs.
		controller = Robolectric.buildActivity(AdmobController.class, launcher).setup();
		activity = controller.get();
		content = activity.findViewById(android.R.id.content);
	}

	@After public void destroy() {
		// Some tests destroy the activity themselves, and this check keeps each activity from
		// being destroyed a second time.
		if (!activity.isDestroyed()) {
			controller.destroy();
		}
	}

	/**
	 * Keeps only the message texts, in log order. ShadowLog holds entries until cleared, which is
	 * why tests clear it after initAds.
	 */
	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/**
	 * Follows the layout that initAds builds: content child 1 is the full-size layer, its child 0
	 * is the bottom-centred holder, and that holder's child 0 is the AdView. With no banner,
	 * getChildAt(1) is null and the chain throws NullPointerException.
	 */
	private AdView banner() {
		ViewGroup full = (ViewGroup) content.getChildAt(1);
		return (AdView) ((ViewGroup) full.getChildAt(0)).getChildAt(0);
	}

	@Test public void launchShowsTheUnityPlayerFullScreenWithoutTitle() {
		assertEquals(AdmobController.class.getName(), launcher.getComponent().getClassName());
		assertEquals("jp.co.example.funghiGardeningKit", activity.getPackageName());
		assertEquals(1, content.getChildCount());
		View player = content.getChildAt(0);
		assertTrue(player instanceof ExtendedUnityPlayer);
		assertTrue(player.isFocused());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The player's constructor stores the activity in this static field.
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(log("Unity").contains("init 1 false"));
	}

	@Test public void lifecycleReachesThePlayerAndDestroyRemovesTheBanner() {
		// initAds runs first so that destroy has a banner to hide. Clearing the log drops its
		// loadAd line, which leaves only the lifecycle lines to compare.
		AdmobController.initAds("unit");
		ShadowLog.clear();
		controller.pause().resume();
		activity.onWindowFocusChanged(false);
		// The activity's own answer to BACK would be true; the player's is false.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		// A copy of the current configuration with only the orientation changed, so the player
		// logs 2, which is ORIENTATION_LANDSCAPE.
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		activity.onConfigurationChanged(landscape);
		controller.destroy();

		// Each forwarded call appears once and in call order, and destroy adds quit last.
		assertEquals(Arrays.asList("pause", "resume", "windowFocusChanged false", "onKeyDown 4", "onKeyUp 4",
				"configurationChanged 2", "quit"), log("Unity"));
		// Destroy hides the banner, pauses and destroys it, and resets the static key to null.
		assertEquals(View.GONE, banner().getVisibility());
		assertTrue(log("Ads").containsAll(Arrays.asList("pause", "destroy")));
		assertNull(AdmobController.getAdsKey());
	}

	@Test public void initAdsLaysOneBannerOverThePlayer() {
		AdmobController.initAds("ca-app-pub-test");

		assertEquals("ca-app-pub-test", AdmobController.getAdsKey());
		// The banner layer is the only view added; it is filled with the whole content area.
		assertEquals(2, content.getChildCount());
		ViewGroup full = (ViewGroup) content.getChildAt(1);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().height);
		int[] rules = ((RelativeLayout.LayoutParams) full.getChildAt(0).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		AdView ad = banner();
		assertEquals("ca-app-pub-test", ad.getAdUnitId());
		assertSame(AdSize.BANNER, ad.getAdSize());
		assertEquals(Arrays.asList("loadAd ca-app-pub-test"), log("Ads"));

		// A second initAds with the same key adds no second layer.
		AdmobController.initAds("ca-app-pub-test");
		assertEquals(2, content.getChildCount());
	}

	@Test public void emptyKeyMakesNoBannerForStartAdsToShow() {
		// An empty key is stored as given, but no banner is built and nothing is loaded, so
		// startAds has nothing to show.
		AdmobController.initAds("");
		AdmobController.startAds();
		assertEquals("", AdmobController.getAdsKey());
		assertEquals(1, content.getChildCount());
		assertTrue(log("Ads").isEmpty());
	}

	@Test public void startAndStopAdsShowAndHideTheBanner() {
		AdmobController.initAds("unit");
		ShadowLog.clear();
		// stopAds sets GONE and pauses the ad, startAds sets VISIBLE and resumes it; the cleared
		// log holds just those two calls.
		AdmobController.stopAds();
		assertEquals(View.GONE, banner().getVisibility());
		AdmobController.startAds();
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertEquals(Arrays.asList("pause", "resume"), log("Ads"));
	}

	@Test public void mannerModeFollowsTheRingerMode() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The mapping checked is silent to 1, vibrate to 2 and normal to 0.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertEquals(1, AdmobController.mannerMode());
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertEquals(2, AdmobController.mannerMode());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertEquals(0, AdmobController.mannerMode());
	}

	@Test public void memoryValuesComeFromMemoryInfo() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 123456789L;
		info.threshold = 2345678L;
		info.lowMemory = true;
		// The shadow hands this MemoryInfo to the controller, so each value must come back
		// unchanged.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

		assertEquals(123456789, AdmobController.AvailMem());
		assertEquals(2345678, AdmobController.Threshold());
		assertTrue(AdmobController.LowMemory());
	}

	@Test public void fileSaveTestSwapsTheFirstTwoBytes() {
		// The same array comes back, changed in place: {1, 2, 3} becomes {2, 1, 3}.
		byte[] datas = {1, 2, 3};
		assertSame(datas, AdmobController.FileSaveTest(datas));
		assertArrayEquals(new byte[] {2, 1, 3}, datas);
	}

	// The highest folder of f's path that does not exist yet, or null.
	private static File highestMissing(File f) {
		// Walks up from f while folders are missing. If /data exists but /data/data does not, it
		// returns /data/data, so cleanup removes all the test made and nothing that was already
		// there.
		File top = null;
		for (File d = f; d != null && !d.exists(); d = d.getParentFile()) {
			top = d;
		}
		return top;
	}

	/**
	 * Children go first because File.delete fails on a folder that is not empty. A null from
	 * highestMissing means the test made nothing.
	 */
	private static void deleteTree(File f) {
		if (f == null) {
			return;
		}
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	/**
	 * FileSave fails while the app data folder is missing. Once that folder exists, it writes the
	 * bytes 0 to 3 to files/t.bin under it.
	 */
	@Test public void fileSaveWritesIntoTheDataFolderOnlyWhenItExists() throws Exception {
		File base = new File("/data/data/jp.co.example.funghiGardeningKit/");
		File made = highestMissing(base);
		assertFalse(base.exists());
		assertFalse(AdmobController.FileSave());
		try {
			assertTrue(base.mkdirs());
			assertTrue(AdmobController.FileSave());
			assertArrayEquals(new byte[] {0, 1, 2, 3}, Files.readAllBytes(new File(base, "files/t.bin").toPath()));
		} finally {
			// Cleanup sits in finally so a failed assertion still leaves the file system as it was
			// found.
			deleteTree(made);
		}
	}

	@Test public void fileSave2CreatesTheWholeSdcardPath() throws Exception {
		File bin = new File("/mnt/sdcard/Android/data/jp.co.example.funghiGardeningKit/files/t.bin");
		// Nothing is created beforehand, so FileSave2 itself must make every missing folder down
		// to files.
		File made = highestMissing(bin.getParentFile());
		try {
			assertTrue(AdmobController.FileSave2());
			assertArrayEquals(new byte[] {0, 1, 2, 3}, Files.readAllBytes(bin.toPath()));
		} finally {
			deleteTree(made);
		}
	}

	@Test public void fileCopyWritesTheAssetOutAndAsksForAScan() throws Exception {
		assertTrue(AdmobController.FileCopy("wallpaper.png"));

		// The asset is copied to wall_mushroom under external storage, byte for byte.
		File copy = new File(Environment.getExternalStorageDirectory(), "wall_mushroom/wallpaper.png");
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/wallpaper.png")), Files.readAllBytes(copy.toPath()));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The scan request is taken as the last broadcast, so any earlier broadcasts do not
		// matter.
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(copy), scan.getData());

		// An asset that is not present gives false.
		assertFalse(AdmobController.FileCopy("missing.png"));
	}

	@Test public void fileHelpersGiveTheirResultCodes() throws Exception {
		String dir = tmp.getRoot() + "/d";
		// The codes shown are 0 for a new folder and -3 when the folder already exists.
		assertEquals(0, AdmobController.MakeDir(dir));
		assertEquals(-3, AdmobController.MakeDir(dir));

		String a = dir + "/a.txt";
		String b = dir + "/b.txt";
		Files.write(Paths.get(a), new byte[] {7, 7, 7});
		assertEquals(3, AdmobController.FileLength(a));
		assertEquals(0, AdmobController.Rename(a, b));
		assertFalse(AdmobController.Exists(a));
		assertTrue(AdmobController.Exists(b));
		// Once a.txt has been renamed away, FileLength, Rename and Delete each give -2 for it.
		assertEquals(-2, AdmobController.FileLength(a));
		assertEquals(-2, AdmobController.Rename(a, b));

		// Successive opens of one file give 1 and then 2; a missing file gives -1.
		assertEquals(1, AdmobController.OpenRead(b));
		assertEquals(2, AdmobController.OpenRead(b));
		assertEquals(-1, AdmobController.OpenRead(a));

		assertEquals(0, AdmobController.Delete(b));
		assertFalse(AdmobController.Exists(b));
		assertEquals(-2, AdmobController.Delete(b));
	}

	@Test public void contactPointsGiveFallbacksWithNoActivity() {
		// Destroying first makes every contact point run with no live activity. content still
		// refers to the old view tree, so a child count of 1 shows that initAds added nothing.
		controller.destroy();

		assertNull(AdmobController.getAdsKey());
		AdmobController.initAds("unit");
		AdmobController.startAds();
		assertEquals(1, content.getChildCount());
		assertEquals(0, AdmobController.mannerMode());
		assertEquals(-1, AdmobController.AvailMem());
		assertEquals(-1, AdmobController.Threshold());
		assertFalse(AdmobController.LowMemory());
		// With no activity, FileSaveTest returns a one-element array instead of swapping in place,
		// and Exists is false even for the existing temporary folder.
		assertEquals(1, AdmobController.FileSaveTest(new byte[] {1, 2}).length);
		assertFalse(AdmobController.FileSave());
		assertFalse(AdmobController.FileSave2());
		assertFalse(AdmobController.FileCopy("wallpaper.png"));
		assertFalse(AdmobController.Exists(tmp.getRoot().getPath()));
		assertEquals(-1, AdmobController.OpenRead(tmp.getRoot().getPath()));
	}
}
