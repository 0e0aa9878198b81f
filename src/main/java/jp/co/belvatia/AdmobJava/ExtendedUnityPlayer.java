package jp.co.belvatia.AdmobJava;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

// The Unity player that AdmobController hosts.
public class ExtendedUnityPlayer extends UnityPlayer
{
	public ExtendedUnityPlayer(Activity activity) {
		super(activity);
	}
}
