/*
 * Drives KeyboardHeightWatcher by changing the default display height and running layout passes,
 * and records each (height, bottom) pair its listener receives as "height,bottom". The first test
 * calls onGlobalLayout directly. The second dispatches through the content view's
 * ViewTreeObserver, so it checks that setListening(true) registers the watcher there and that
 * setListening(false) removes it, after which later layouts report nothing.
 */
package com.obbedex.services.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewTreeObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardHeightWatcherTest {
    @Test
    public void dropOverAQuarterIsReportedOnceAndCloseOnceAsZero() {
        KeyboardHeightWatcher watcher = new KeyboardHeightWatcher(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> reports = new ArrayList<>();
        // The listener formats each call as "height,bottom", so the expected lists below can be
        // compared as plain strings.
        watcher.setKeyboardListener((height, bottom) -> reports.add(height + "," + bottom));
        // 1500 is a drop of exactly a quarter of 2000: not a keyboard
        for (int bottom : new int[] {2000, 1500, 1200, 1200, 1700, 2000}) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(bottom);
            watcher.onGlobalLayout();
        }
        // Trace: 2000 sets the full height; 1500 is a drop of 500, only equal to a quarter, so
        // nothing is reported; 1200 is a drop of 800 and gives "800,1200"; the repeated 1200 is
        // not reported again; going back through 1700 and 2000 gives a single "0,0".
        assertEquals(List.of("800,1200", "0,0"), reports);
    }

    @Test
    public void listeningTurnedOffGetsNoMoreLayouts() {
        KeyboardHeightWatcher watcher = new KeyboardHeightWatcher(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> reports = new ArrayList<>();
        watcher.setKeyboardListener((height, bottom) -> reports.add(height + "," + bottom));
        ViewTreeObserver observer = watcher.getContentView().getViewTreeObserver();
        // dispatchOnGlobalLayout reaches only listeners registered on the observer, so listening
        // must be switched on before the two layout passes.
        watcher.setListening(true);
        for (int bottom : new int[] {2000, 1200}) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(bottom);
            observer.dispatchOnGlobalLayout();
        }
        // closing the keyboard now would report (0, 0) if a copy of the listener were left
        watcher.setListening(false);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(2000);
        observer.dispatchOnGlobalLayout();
        // The keyboard was open at 1200 when listening stopped, so the absence of "0,0" shows the
        // removed listener no longer runs.
        assertEquals(List.of("800,1200"), reports);
    }
}
