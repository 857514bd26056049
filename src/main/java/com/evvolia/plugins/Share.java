package com.evvolia.plugins;

import android.content.Intent;

public class Share {

    /**
     * A chooser around a plain-text ACTION_SEND: the title as subject, and the title and the link
     * as text.
     */
    public static Intent showShareList(String title, String link){
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);
        return Intent.createChooser(send, title);
    }
}
