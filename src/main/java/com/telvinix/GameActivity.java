package com.telvinix;

import android.app.Activity;
import android.view.View;

/**
 * The activity that hosts the game: its view, and the callback that posts work to the main and
 * game threads.
 */
public interface GameActivity {
    Activity getActivity();
    View getView();
    /**
     * The offers and purchase backends keep this callback in static fields at init.
     */
    PostCallback getCallback();
}
