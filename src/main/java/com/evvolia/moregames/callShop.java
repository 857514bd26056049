package com.evvolia.moregames;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class callShop {

    public static Intent shopProductGoogle(String packageName){
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /**
     * The publisher's page on Google Play (the id is a placeholder), or null when nothing on the
     * device can open it.
     */
    public static Intent shopDeveloperSiteGoogle(Activity activity){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=0000000000000000000"));
        if( intent.resolveActivity(activity.getPackageManager()) == null )
            return null;
        return intent;
    }
}
