package com.evvolia.util;

import android.app.Activity;

/**
 * Settings of the more-games list: the key of each game's Android package, the image type and the
 * store index (0 = GOOGLE, as VslasherActivity.getStoreIdx gives). The store pages themselves open
 * through callShop.
 */
public class MoreManager {
	String _packageKey;
	String _imageType;
	int _store;

	public void init(Activity activity, String packageKey, String imageType, int store) {
		_packageKey = packageKey;
		_imageType = imageType;
		_store = store;
	}
}
