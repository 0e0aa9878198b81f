// Stand-in for Google Mobile Ads' ad size: only the standard banner (320 x 50 dp).
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
