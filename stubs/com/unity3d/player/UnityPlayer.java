// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which no registry serves
// and which is not rebuilt here: a focusable empty view that logs each call it receives under the
// tag "Unity". No rendering, no engine.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;

	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
		Log.i("Unity", "init " + glesMode + " " + trueColor8888);
	}

	public View getView() {
		return this;
	}

	public void pause() {
		Log.i("Unity", "pause");
	}

	public void resume() {
		Log.i("Unity", "resume");
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i("Unity", "windowFocusChanged " + hasFocus);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("Unity", "onKeyDown " + keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i("Unity", "onKeyUp " + keyCode);
		return super.onKeyUp(keyCode, event);
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i("Unity", "configurationChanged " + newConfig.orientation);
	}

	public void quit() {
		Log.i("Unity", "quit");
	}
}
