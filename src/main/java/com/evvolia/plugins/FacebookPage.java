package com.evvolia.plugins;

import android.content.Intent;
import android.net.Uri;

public class FacebookPage {

    /**
     * The Korean page when korean is true, else the global page.
     */
    public static Intent openFacebookPage(boolean korean){
        Uri uri = Uri.parse(korean ? "https://facebook.example/vslasher.kr" : "https://facebook.example/vslasher");
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
