/*
 * Checks the menu as the launcher starts it: Normal is preselected, Play starts a game, and the
 * time mode chosen is stored and sets the next game's tick delay. It uses GamePlayActivityTest's
 * static helpers.
 */
package com.telletor.mathmonster;

import static com.telletor.mathmonster.GamePlayActivityTest.idle;
import static com.telletor.mathmonster.GamePlayActivityTest.startNext;
import static com.telletor.mathmonster.GamePlayActivityTest.tap;
import static com.telletor.mathmonster.GamePlayActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Games started through startNext sit in GamePlayActivityTest's static list, so they are
     * destroyed here too.
     */
    @After
    public void tearDown() {
        GamePlayActivityTest.destroyStarted();
    }

    /** Starts the app as Android does: the manifest's launcher activity. */
    private MenuActivity launch() {
        // Resolves the launcher intent against the app's manifest and checks that it names
        // MenuActivity before building the menu with it.
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo start = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MenuActivity.class.getName(), start.activityInfo.name);
        launcher.setClassName(start.activityInfo.packageName, start.activityInfo.name);
        return Robolectric.buildActivity(MenuActivity.class, launcher).setup().get();
    }

    /**
     * The child index is the time mode: 0 Fast, 1 Normal, 2 Slow.
     */
    private RadioButton mode(MenuActivity menu, int timeMode) {
        return (RadioButton) ((RadioGroup) menu.findViewById(R.id.rgTimeMode)).getChildAt(timeMode);
    }

    @Test
    public void launcherOpensTheMenuAndPlayStartsAGame() {
        MenuActivity menu = launch();
        assertTrue(mode(menu, 1).isChecked());
        tap(menu, "Play");
        startNext(menu, GamePlayActivity.class);
    }

    @Test
    public void chosenTimeModeIsStoredAndTimesTheNextGame() {
        MenuActivity menu = launch();
        // Tapping Slow fires the group's listener, which stores index 2 before the check below
        // reads it.
        tap(menu, "Slow");
        assertEquals(2, menu.getSharedPreferences("MathAddict", Context.MODE_PRIVATE).getInt("timeMode", 1));
        // A second launch reads the stored 2 and checks Slow.
        assertTrue(mode(launch(), 2).isChecked());

        tap(menu, "Play");
        GamePlayActivity game = startNext(menu, GamePlayActivity.class);
        // Slow ticks every 100 ms: at 9900 ms no title is set yet, and at 10000 ms the game ends
        // with "Time Up!" and names Slow.
        assertEquals(100, GamePlayActivity.DELAY);
        idle(99 * 100);
        assertEquals("", text(game, R.id.tvGameoverModalTitle));
        idle(100);
        assertEquals("Time Up!", text(game, R.id.tvGameoverModalTitle));
        assertEquals("Time Mode: Slow", text(game, R.id.tvTimeMode));
    }
}
