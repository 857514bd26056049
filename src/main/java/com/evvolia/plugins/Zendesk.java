/*
 * Opens a fixed support web page by sending a view intent for its address from the given Activity.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Zendesk {

    public static void openZendesk(Activity activity){
        Uri uri = Uri.parse("https://support.example/lang/game/?game_idx=100");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
