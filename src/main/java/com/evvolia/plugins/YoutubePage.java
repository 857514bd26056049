package com.evvolia.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YoutubePage {

    public static void openYoutubePage(Activity activity){
        Uri uri = Uri.parse("https://youtube.example/@vslasher");
        // Throws ActivityNotFoundException if nothing handles ACTION_VIEW, as Zendesk does.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
