// Stand-in for the ad service's banner view. It takes the banner's size, loads and shows no ad,
// and lets touches pass through to the views below it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

public class AdView extends ViewGroup {
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int)(adSize.width * density), (int)(adSize.height * density));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
