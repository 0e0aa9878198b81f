/*
 * Hosts the Unity player as a full-screen Activity and exposes static entry points that the Unity
 * side calls for AdMob banners, ringer mode, memory figures and file operations. Each static
 * wrapper goes through the `instance` field, which onCreate sets and onDestroy clears, so calls
 * made outside that window return a fixed fallback or do nothing. Banner views are built and
 * changed only inside Runnables posted to the UI thread. The `admob` flag and `adView` are the
 * state shared between initAdmob, show, hide and removeAdmob. File helpers report outcomes as
 * integer codes rather than exceptions.
 */
package jp.co.belvatia.AdmobJava;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AdmobController extends Activity
{
	// AdmobController自身の固有変数
	static AdmobController instance = null;
	/**
	 * True once initAdmob's UI-thread Runnable has built and loaded the banner, and false again
	 * after removeAdmob; initAdmob checks it so that a second banner is not stacked on the first.
	 */
	static boolean admob = false;
	static boolean admobOn = false;
	static Activity activity;

	// AdMobのID
	private String AdKey = "";

	// システム関連
	private ExtendedUnityPlayer mUnityPlayer;

	// AdMob本体
	private AdView adView;

	// 汎用的に読み込みファイルをつかうため
	protected HashMap fh = new HashMap();  	// ハッシュの作成
	/**
	 * Last handle given out by sysOpenRead; it is incremented before use, so the first handle is 1
	 * and handles are never reused while this object lives.
	 */
	protected int fhNo = 0;

	// AdMob
	protected LinearLayout layout;

	// AdMob用 Key設定
	public void setupAdmob(String tKey) {
		// Only stores the key; nothing is shown until initAdmob runs with a non-empty key.
		AdKey = tKey;
	}

	// AdMob用 Key取得
	public String getAdKey() {
		return AdKey;
	}

	// Admob初期化　開始
	public void initAdmob(){
        // Both conditions are read on the caller's thread, but `admob` only becomes true later,
        // when the posted Runnable finishes.
        if (!"".equals(AdKey) && admob == false ) {

    		// The view creation is posted to the UI thread because calls from Unity do not arrive
    		// on it.
    		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                	// AdMob
                	adView = new AdView(UnityPlayer.currentActivity);
                	//自身のIDを入れる
                	adView.setAdUnitId(AdKey);
                	adView.setAdSize(AdSize.BANNER);
                	// View作成
            		RelativeLayout tR = new RelativeLayout(UnityPlayer.currentActivity);
            		// These params put the wrapper at the bottom centre; they take effect when
            		// `tR` is added to the full-screen layout below.
            		RelativeLayout.LayoutParams tRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            		tRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            		tRL.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            		tR.addView(adView);

            		RelativeLayout layout = new RelativeLayout(UnityPlayer.currentActivity);
            		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
            		// addContentView stacks this layer over the Unity view that onCreate installed
            		// with setContentView, so the banner draws on top of the game.
            		UnityPlayer.currentActivity.addContentView(layout,params);
            		layout.addView(tR, tRL);

                	AdRequest tRequest = new AdRequest.Builder().build();
                	adView.loadAd(tRequest);

                	// The flag is set only after the views exist and the load request has been
                	// issued.
                	admob = true;

                }
    		});
        }
    }

    // AdMob表示
    public void show(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The null check covers calls made before initAdmob's Runnable has run and calls
                // made after removeAdmob has cleared the view.
                if(adView != null) {
                	adView.setVisibility(View.VISIBLE);  // 表示
                	adView.resume();                    // 復帰
                }
            }
        });

    }

	// Admob非表示
    public void hide(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(adView != null) {
                	// GONE also frees the banner's layout space, and pause stops the AdView's work
                	// while it is hidden; show reverses both steps.
                	adView.setVisibility(View.GONE);  // 非表示
                	adView.pause();  // 停止
                }
            }
        });
    }

	// Admob停止
    public void removeAdmob(){
        // `admob` is cleared at once on the caller's thread, while destroy runs later on the UI
        // thread; initAdmob can therefore build a new banner afterwards.
        if(admob == true) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                   if (adView != null) {
                	    adView.destroy();
                        adView = null;
                   }
                }

            });
            admob =false;
        }
    }

	// AdMob本体表示停止・復帰
    private void showAdMob(boolean visible){
    	if ( visible ){
    		show();
    	}
    	else{
    		hide();
    	}
    }

	//*/-----------------------------------------
	//
	//  本体との連絡ポイント
	//
	// AdMob用ラッパー(広告表示)
	public static void show(boolean visible) {
		// When no Activity is alive (before onCreate or after onDestroy), the call is silently
		// dropped.
		if ( instance  != null ) {
			instance.showAdMob(visible);
		}
	}
	// AdMobのWork表示
    public static void startAds(){
		show(true);
    }
	// AdMobのWork非表示
    public static void stopAds(){
		show(false);
    }
	// AdMob用ラッパー(初期化)
	public static void initAds(String key) {
		// The key is stored before initAdmob runs, because initAdmob checks it for being empty.
		if ( instance  != null ) {
			// アドモブ
			instance.setupAdmob(key);
            // AdMobの初期化
			instance.initAdmob();
		}
	}
	// AdMob用ラッパー(アカウントキーの取得)
	public static String getAdsKey(){
		// Returns null when no Activity is alive, and an empty string when one exists but no key
		// has been set.
		return (instance == null)? null: instance.getAdKey();
	}


	//-----------------------------------------
	//*/--------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ----------
		// インスタンスの上書き
		// ----------
		instance = this;

		// ----------
		// Unity組込み開始
		// ----------
		super.onCreate(savedInstanceState);

		this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		// Window features must be requested before setContentView is called below, or Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.mUnityPlayer = new ExtendedUnityPlayer(this);
		// The GLES mode comes from the player settings and defaults to 1 when absent; 32-bit
		// colour is turned off.
		int glesMode = this.mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		this.mUnityPlayer.init(glesMode, trueColor8888);
		View playerView = this.mUnityPlayer.getView();
		setContentView(playerView);
		// Focus goes to the player view so that key events reach Unity.
		playerView.requestFocus();
		// ----------
		// Unity組込み終了
		// ----------
	}

	@Override protected void onDestroy ()
	{
		super.onDestroy();

        // This runs while `instance` is still set, so the static wrapper really posts hide();
        // after the next line every static wrapper becomes a no-op.
        show(false);

		// ----------
		// AdMob用インスタンスの切断
		// ----------
		instance = null ;
		// Queues destruction of the banner on the UI thread and clears the `admob` flag.
		removeAdmob();

		// ----------
		// Unity用インスタンスの切断
		// ----------
		this.mUnityPlayer.quit();
	}

	@Override protected void onPause()
	{
		super.onPause();
		// Lifecycle events are forwarded to the Unity player so that it pauses and resumes
		// rendering and sound together with the Activity.
		this.mUnityPlayer.pause();
	}

	@Override protected void onResume()
	{
		super.onResume();
		this.mUnityPlayer.resume();
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		this.mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override // to pass key events from Android to Unity
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Whether the key is reported as consumed is decided by the Unity player.
		return this.mUnityPlayer.onKeyDown(keyCode, event);
	}

	@Override // to pass key events from Android to Unity
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return this.mUnityPlayer.onKeyUp(keyCode, event);
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		this.mUnityPlayer.configurationChanged(newConfig);
	}

	//*/--------------------------------------------------
	// サイレントモードかどうか判定（バイブとマナーモードとノーマルの区別判断）
	private int mannerChk(){
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

		int mode = audioManager.getRingerMode();
		// Mapping: silent gives 1, vibrate gives 2 and normal gives 0. Any other ringer value
		// leaves -1.
		int ret = -1;
		switch (mode)
		{
			case AudioManager.RINGER_MODE_SILENT:	// マナー
				ret = 1;
				break;

			case AudioManager.RINGER_MODE_VIBRATE:	// バイブ
				ret = 2;
				break;

			case AudioManager.RINGER_MODE_NORMAL:	// 通常
				ret = 0;
				break;
		}
		return ret ;
	}
	//  本体との連絡ポイント
	public static int mannerMode(){
		// Without an instance this returns 0, the same value as normal ringer mode.
		return ( instance  != null )? instance.mannerChk(): 0;
	}
	//--------------------------------------------------*/



	//*/--------------------------------------------------
	// AndroidのメモリーおよびストレージのSpecChk
	private ActivityManager.MemoryInfo getmemoryInfo(){
	    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	    activityManager.getMemoryInfo(memoryInfo);
	    return memoryInfo;
	}

	private int sysAvailMem(){
	    ActivityManager.MemoryInfo memoryInfo = getmemoryInfo();
	    // The long byte count is narrowed to int, which keeps only its low 32 bits.
	    return (int) memoryInfo.availMem;
	}

	private int sysThreshold(){
	    ActivityManager.MemoryInfo memoryInfo = getmemoryInfo();
	    return (int) memoryInfo.threshold;
	}

	private boolean sysLowMemory(){
    	ActivityManager.MemoryInfo memoryInfo = getmemoryInfo();
	    return memoryInfo.lowMemory;
	}

	//  本体との連絡ポイント
	public static int AvailMem(){
		// -1 and false are the fallbacks when no Activity is alive.
		return ( instance  != null )? instance.sysAvailMem(): -1;
	}
	//  本体との連絡ポイント
	public static int Threshold(){
		return ( instance  != null )? instance.sysThreshold(): -1;
	}
	//  本体との連絡ポイント
	public static boolean LowMemory(){
		return ( instance  != null )? instance.sysLowMemory(): false;
	}
	//--------------------------------------------------*/


	// テスト用
	//  本体との連絡ポイント
	public static byte[] FileSaveTest(byte[] datas){
    	// Without an instance, the caller gets a one-byte array instead of its own data.
    	byte[] ret = new byte[1];
		if ( instance  != null ) {
			ret = instance.sysFileSaveTest(datas);
		}
    	return ret;
    }

	//  本体との連絡ポイント
	public static boolean FileSave(){  // data/data パターンの場合
    	// Type 0 targets the app's internal data folder; FileSave2 passes 1 for the external
    	// storage path.
    	return ( instance  != null )? instance.sysFileSave(0): false;
    }
	public static boolean FileSave2(){ // mnt/sdcard パターンの場合
    	return ( instance  != null )? instance.sysFileSave(1): false;
    }

	private boolean sysExists(String DirPath){
		File F = new File(DirPath);
		return F.exists();
	}

	private int sysDelete(String DirPath){
		// Codes: 0 means deleted, -1 means File.delete refused, -2 means no such path. The static
		// wrapper's no-instance fallback is also -1.
		int ret = 0;
		if ( sysExists(DirPath) ){
			File F = new File(DirPath);
			if( ! F.delete() ) {
				ret = -1;  // 削除に失敗
			}
		}else{
			ret = -2 ;  // 対象パス無し
		}
		return ret;
    }

	private int sysRename(String OldPath, String NewPath){
		int ret = 0;
		// Same codes as sysDelete: 0 on success, -1 when renameTo fails, -2 when the source is
		// missing.
		if ( sysExists(OldPath) ){
			File F = new File(OldPath);
			if ( ! F.renameTo(new File(NewPath)) ){
				ret = -1;  // 失敗
			}
		}
		else{
			ret = -2;  // 変更対象が存在しない
		}
		return ret;
    }

	private int sysMakeDir(String DirPath){
		int ret = 0;
		// Returns 0 when mkdirs created the path, including missing parents. It returns -1 if
		// mkdirs fails and -3 if the path already exists.
		if ( ! sysExists(DirPath) ){
			File F = new File(DirPath);
			if ( ! F.mkdirs() ){
				ret = -1;  // 作成に失敗
			}
		}
		else{
			ret = -3;  // フォルダがすでに存在
		}
		return ret;
    }

	private int sysfileLength(String FilePath){
		int ret = 0;
		if ( sysExists(FilePath) ){
			File F = new File(FilePath);
			// Returns the byte length narrowed to int, or -2 when the file is missing; a directory
			// passes the existence check too.
			ret = (int)F.length();
		}
		else{
			ret = -2;  // 長さを調べる対象が無い。
		}
		return ret;
    }

	private int sysOpenRead(String FilePath){  // FileReaderの登録
		try {
			FileReader aFl = new FileReader(FilePath);
			if (aFl != null) {
				fhNo++ ;
				// The reader is kept in `fh` under the handle's decimal string, so handle 3 is
				// stored as "3". A failed open returns -1 and does not advance `fhNo`.
				fh.put(String.valueOf(fhNo),aFl);
				return fhNo;
			}
		} catch (IOException e) {

		}
		return -1;
    }

	//  本体との連絡ポイント
	public static boolean Exists(String DirPath){
		return ( instance  != null )? instance.sysExists(DirPath): false;
	}
	//  本体との連絡ポイント
	public static int Delete(String DirPath){
		return ( instance  != null )? instance.sysDelete(DirPath): -1;
	}
	//  本体との連絡ポイント
	public static int Rename(String OldPath, String NewPath){
		return ( instance  != null )? instance.sysRename(OldPath, NewPath): -1;
	}
	//  本体との連絡ポイント
	public static int MakeDir(String DirPath){
		return ( instance  != null )? instance.sysMakeDir(DirPath): -1;
	}
	//  本体との連絡ポイント
	public static int FileLength(String FilePath){
		return ( instance  != null )? instance.sysfileLength(FilePath): -1;
	}
	//  本体との連絡ポイント
	public static int OpenRead(String FilePath){
		return ( instance  != null )? instance.sysOpenRead(FilePath): -1;
	}

	private byte[] sysFileSaveTest(byte[] datas){
		// テスト用機能
		if ( datas.length > 0 ){
			for (int i = 0; i < datas.length; i++){
			}
		}

		// 先頭2バイトを入れ替える
		byte b = datas[1];
		datas[1] = datas[0];
		datas[0] = b;
		return datas;
    }

	// Androidのdata/配下にファイル保存のテスト
	private boolean sysFileSave(int type){
		// 基本関数
		boolean rt = true;
		String inPath="";
		FileWriter wrFile = null;

		String FileName = "t.bin";

  	  	Log.i("AdMob","=====================save テスト=========================");

  	  	// Type 0 selects a fixed folder under /data/data; any other value selects the matching
  	  	// folder under /mnt/sdcard/Android/data.
  	  	if ( type == 0 ){
  	  		inPath = "/data/data/jp.co.example.funghiGardeningKit/";
  		}
  	  	else{
  	  		inPath = "/mnt/sdcard/Android/data/jp.co.example.funghiGardeningKit/";
  	  	}

		Log.i("AdMob","save セットフォルダ :" + inPath );

		File accFolder = new File(inPath);
		File newFolder = new File( inPath + "files/" );

		// When the app folder exists, only its `files/` subfolder is created if needed.
		if ( accFolder.exists() ) {
			if ( !newFolder.exists()) {
			    if ( !newFolder.mkdir() ) {
			      rt = false;
			    }
			} // if ( !newFolder.exists())
		}
		else {   // ディレクトリの作成に成功したかを表示する
			Log.i("AdMob","save 書き込みフォルダは存在しません。:" + inPath );

			// For the internal path, a missing app folder is a failure, because it is not created
			// here. On external storage, mkdirs builds the whole chain down to `files/`.
			if ( type == 0 ) {
				rt = false;
			}
			else {
				if ( newFolder.mkdirs() ) {
				      Log.i("AdMob","save sdのディレクトリの作成に成功しました : " + inPath + "files/");
				} else {
				      Log.i("AdMob","save sdのディレクトリの作成に失敗しました" + inPath + "files/");
				      rt = false;
				}
			}
		}

		if ( rt ) {

	        try {
	        	Log.i("AdMob","save output open :" + inPath + "files/" + FileName );
	            wrFile  = new FileWriter(inPath + "files/" + FileName);

	            // FileWriter.write(int) writes one character, so the file receives the four
	            // characters with codes 0 to 3 in the default charset.
	            wrFile.write(0);
	            wrFile.write(1);
	            wrFile.write(2);
	            wrFile.write(3);
	          }
	          catch (FileNotFoundException e) {
	        	Log.i("AdMob","save File NotFoundException");
	            e.printStackTrace();
	            rt = false;
	          }
	          catch (IOException e) {
	        	Log.i("AdMob","save File IOException");
	            e.printStackTrace();
	            rt = false;
	          }
	          finally {
		        	Log.i("AdMob","save fileexit");
	              // A failed close also turns the result false, even when the writes succeeded.
	              if (wrFile != null) {
		              try
		              {
			              wrFile.close();
		              }
		              catch (IOException e)
		              {
		                  rt = false;
		              }
	              }
	          }

	    	File filechk2 = new File( inPath + "files/" + FileName );

	    	 // This check only logs; it does not change the returned value.
	    	 if ( filechk2.exists() ) {
	    		 Log.i("AdMob","save test 保存成功。 :" + inPath + "files/" + FileName );
	    	 }
	    	 else {
	    		 Log.i("AdMob","save test 保存失敗。 :" + inPath + "files/" + FileName );
	    	 }
		}

		return rt;
	}


	//  本体との連絡ポイント
	public static boolean FileCopy(String filename){
    	return ( instance  != null )? instance.sysFileCopy(filename): false;
    }

	// Assets上のファイルを外部ストレージへ書き出し、MediaScannerに通知する
	private boolean sysFileCopy(String filename){
		boolean rt = true;

		InputStream infs = null;
		FileOutputStream outfs = null;

  	    String FolName = "wall_mushroom/";
  	    // The copy goes to a `wall_mushroom/` folder at the root of external storage, which is
  	    // created if it is missing.
  	    String DirPath = Environment.getExternalStorageDirectory().getPath() + "/";

		File accFolder = new File(DirPath);
		File newFolder = new File( DirPath + FolName );

		if ( accFolder.exists() ) {
			if ( !newFolder.exists()) {
			    if ( !newFolder.mkdir() ) {
			      rt = false;
			    }
			} // if ( !newFolder.exists())
		}
		else {
			rt = false;
		}

		// The copy is attempted only when the folder step succeeded.
		if ( ! rt ) {  // 外部ストレージへのアクセスが失敗
			rt = false;
		}
		else {

	        try {
	        	infs = this.getAssets().open(filename);
	            outfs = new FileOutputStream(DirPath + FolName + filename);

	            byte[] b = new byte[1024];
	            int len;

	            // The copy moves up to 1024 bytes per read until read returns -1. For example, a
	            // 2500-byte asset takes writes of 1024, 1024 and 452 bytes.
	            while((len = infs.read(b)) >= 0){
	              outfs.write(b, 0, len);
	            }
	          }
	          catch (FileNotFoundException e) {
	            e.printStackTrace();
	            rt = false;
	          }
	          catch (IOException e) {
	            e.printStackTrace();
	            rt = false;
	          }
	          finally {
	              if (infs != null) {
		              try
		              {
			              infs.close();
		              }
		              catch (IOException e)
		              {
		                  rt = false;
		              }
	              }
	              if (outfs != null) {
		              try
		              {
			              // Flushing before close pushes any buffered bytes to disk; a failure in
			              // either step makes the result false.
			              outfs.flush();
			              outfs.close();
		              }
		              catch (IOException e)
		              {
		                  rt = false;
		              }

	              }
	          }
	     	File copiedFile = new File(DirPath + FolName + filename);
			Uri contentUri = Uri.fromFile(copiedFile);
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);

			// The media-scan broadcast is sent whenever the folder step succeeded, whatever the
			// outcome of the copy.
			sendBroadcast(mediaScanIntent);
		}
		return rt;
	}

}
