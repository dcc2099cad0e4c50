// Stands in for the gift wall screen of the maker's app-wall (cross-promotion) library. This build
// shows no gift wall: open() starts nothing, and the screen, if started anyway, closes at once.
package com.prisario.appwall.display;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The gift wall screen. It shows nothing and finishes as soon as it is created.
 */
public class GiftActivity extends Activity {

    /**
     * Would open the gift wall on the given page; there is no gift wall, so nothing opens.
     */
    public static void open(Context context, int page) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
