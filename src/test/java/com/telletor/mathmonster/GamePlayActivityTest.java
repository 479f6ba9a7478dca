/*
 * Drives GamePlayActivity under Robolectric the way a player would. Each game is reached by
 * tapping Play on the menu, and the checks read views and the game's public fields. Timed steps
 * are checked by moving the main looper's clock forward by exact milliseconds. The static helpers
 * (startGame, startNext, tap, idle, text, destroyStarted) are also used by MenuActivityTest and
 * NoAdsActivityTest. Every activity built through startNext goes into the static list started, and
 * tearDown must destroy the list so one test's timers can't reach the next.
 */
package com.telletor.mathmonster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GamePlayActivityTest {

    /** The activities a test started, destroyed after it so no game's blink timer runs on. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * The game under test; some tests replace it by starting a second game.
     */
    private GamePlayActivity game;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The host's part: Robolectric's MediaPlayer plays the sounds only once told their media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        game = startGame();
        // This is the same file the game and the menu use, so a value written here is seen by the
        // game.
        prefs = game.getSharedPreferences("MathAddict", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        destroyStarted();
    }

    /**
     * It is static so the other test classes' tearDown can call it; the list is cleared because,
     * being static, it would otherwise keep destroyed controllers across tests.
     */
    static void destroyStarted() {
        for (ActivityController<?> controller : started)
            controller.destroy();
        started.clear();
    }

    /** Opens the menu and taps Play, as the app does. */
    static GamePlayActivity startGame() {
        // setup() takes the menu through create to resume and makes it visible, so its views can
        // be found and clicked.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        tap(menu, "Play");
        return startNext(menu, GamePlayActivity.class);
    }

    /**
     * Robolectric only records a started intent. Here it is taken off the queue, its class is
     * checked, and the activity is built with that same intent. Each call takes one start; if
     * nothing was started, next is null and getComponent throws.
     */
    static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        started.add(controller);
        return controller.get();
    }

    static void tap(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the label, ignoring case, so "Play" could also match
        // "Play Again"; the first view in tree order is clicked, and if nothing matches, get(0)
        // throws.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static void idle(long millis) {
        // Only the main looper's clock moves; work on other threads still runs in real time, which
        // is why the blink test sleeps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(game, id);
    }

    private int visibility(int id) {
        return game.findViewById(id).getVisibility();
    }

    private int level() {
        // The countdown is read as the level of imageView1's drawable and compared with MAX_LEVEL
        // and LEVEL_DIFF.
        return ((ImageView) game.findViewById(R.id.imageView1)).getDrawable().getLevel();
    }

    /** The option whose value is (or is not) the current question's answer. */
    private View option(boolean right) {
        // Options are picked by their tag, which holds the value's text; the parent view is
        // returned because the click is performed on it.
        String answer = String.valueOf(game.EquationList.get(game.questionIndex).answer);
        for (int id : new int[] {R.id.tvOption1, R.id.tvOption2, R.id.tvOption3}) {
            View tv = game.findViewById(id);
            if (tv.getTag().equals(answer) == right)
                return (View) tv.getParent();
        }
        // Fails the test if no option matches; with the answer shown among the three, this should
        // not happen.
        throw new AssertionError("no such option");
    }

    @Test
    public void gameOpensOnTheFirstShuffledQuestion() {
        Equation first = game.EquationList.get(0);
        assertEquals(88, game.EquationList.size());
        assertEquals("0", text(R.id.tvScore));
        assertEquals("3 SKIPs", text(R.id.tvSkipKey));
        // The question shows with a trailing space, and the three options are the answer and the
        // numbers one below and one above it, in any order.
        assertEquals(first.question + " ", text(R.id.tvQuestion));
        Set<String> shown = new HashSet<>(Arrays.asList(
                text(R.id.tvOption1), text(R.id.tvOption2), text(R.id.tvOption3)));
        assertEquals(new HashSet<>(Arrays.asList("" + first.answer, "" + (first.answer + 1),
                "" + (first.answer - 1))), shown);
    }

    @Test
    public void rightAnswersScoreTwiceTheirCountAndMoveOn() {
        View right = option(true);
        right.performClick();
        right.performClick(); // a second tap during the feedback counts for nothing
        assertEquals(View.VISIBLE, visibility(R.id.ivMark));
        // Feedback lasts exactly 750 ms: at 749 the first question is still current, and at 750
        // the next one is shown with the mark hidden.
        idle(749);
        assertEquals(0, game.questionIndex);
        idle(1);
        assertEquals(1, game.questionIndex);
        assertEquals("2", text(R.id.tvScore));
        assertEquals(View.INVISIBLE, visibility(R.id.ivMark));

        // The k-th right answer adds 2k, so the score goes 2, then 2 + 4 = 6; after n right
        // answers the total is n(n+1).
        option(true).performClick();
        idle(750);
        assertEquals("6", text(R.id.tvScore));
    }

    @Test
    public void wrongAnswerEndsTheGameShowingTheAnswer() {
        Equation first = game.EquationList.get(0);
        option(false).performClick();
        // A wrong answer also waits the 750 ms before the game-over modal shows it, together with
        // the right equation.
        idle(749);
        assertEquals(View.INVISIBLE, visibility(R.id.gameoverModal));
        idle(1);
        assertEquals(View.VISIBLE, visibility(R.id.gameoverModal));
        assertEquals("Wrong Answer!", text(R.id.tvGameoverModalTitle));
        assertEquals(first.question + "=" + first.answer + " ", text(R.id.tvCorrectAnswer));
        // Fresh preferences hold no "timeMode", so Normal (mode 1) applies.
        assertEquals("Time Mode: Normal", text(R.id.tvTimeMode));
        assertEquals("Score: 0", text(R.id.tvScoreModal));
    }

    @Test
    public void firstQuestionTimesOutOnThe101stTick() {
        // The first tick ran at the start; 99 more fill the clips, the next ends the game.
        assertEquals(40, GamePlayActivity.DELAY);
        // At Normal, ticks come every 40 ms: 99 × 40 = 3960 ms brings the level to MAX_LEVEL, and
        // the tick at 4000 ms ends the game with "Time Up!".
        idle(99 * 40);
        assertEquals(GamePlayActivity.MAX_LEVEL, level());
        assertEquals(View.INVISIBLE, visibility(R.id.gameoverModal));
        idle(40);
        assertEquals(View.VISIBLE, visibility(R.id.gameoverModal));
        assertEquals("Time Up!", text(R.id.tvGameoverModalTitle));
    }

    @Test
    public void threeSkipsPerGameEachRestartingTheCountdown() {
        // By 2000 ms about half the countdown has gone. Each skip moves on a question and lowers
        // the count shown; a fourth skip leaves questionIndex at 3.
        idle(2000);
        for (int left = 2; left >= 0; left--) {
            game.findViewById(R.id.llSkip).performClick();
            assertEquals(left + " SKIPs", text(R.id.tvSkipKey));
        }
        assertEquals(3, game.questionIndex);
        game.findViewById(R.id.llSkip).performClick();
        assertEquals(3, game.questionIndex);

        // No game over after 3960 ms more shows that the last skip restarted the countdown from
        // the beginning.
        idle(99 * 40);
        assertEquals(View.INVISIBLE, visibility(R.id.gameoverModal));
    }

    @Test
    public void skipButtonBlinksOnTheMainThreadUntilTheGameCloses() throws InterruptedException {
        // This game is built directly rather than through startNext, so it is not in started and
        // is destroyed by the test itself below.
        ActivityController<GamePlayActivity> controller =
                Robolectric.buildActivity(GamePlayActivity.class).setup();
        View llSkip = controller.get().findViewById(R.id.llSkip);
        int green = R.drawable.bg_rounded_corners_deep_green_with_out_border;
        int violet = R.drawable.button_bg_rounded_corners_violet;
        // Waits for an idle of the main thread to turn it green, so a timer run has just passed.
        int before = green;
        // Each round sleeps 20 ms of real time, notes the background, then runs the main looper's
        // queued work. The loop stops once the background turns green during an idle, or after 150
        // rounds (about 3 s).
        for (int i = 0; i < 150 && (before == green || background(llSkip) != green); i++) {
            Thread.sleep(20);
            before = background(llSkip);
            idle(0);
        }
        assertEquals(green, background(llSkip));
        // The next run comes within the second; its change waits for the main thread.
        Thread.sleep(1300);
        assertEquals(green, background(llSkip));
        idle(0);
        assertEquals(violet, background(llSkip));

        controller.pause().stop().destroy();
        // After destroy, 1.2 s passes with no change, so no further blink reaches the main thread.
        Thread.sleep(1200);
        idle(0);
        assertEquals(violet, background(llSkip));
    }

    private static int background(View view) {
        // getCreatedFromResId gives the drawable resource the background was made from, so the two
        // colours can be told apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void pauseHaltsTheCountdownAndResumeGoesOn() {
        // Pausing freezes the level for 10 s with no game over. Resume adds one LEVEL_DIFF at
        // once, and the remaining 40 ms ticks then bring "Time Up!".
        idle(2000);
        tap(game, "Pause");
        assertEquals(View.VISIBLE, visibility(R.id.pauseGameModal));
        int reached = level();
        idle(10000);
        assertEquals(reached, level());
        assertEquals(View.INVISIBLE, visibility(R.id.gameoverModal));

        tap(game, "Resume");
        assertEquals(View.INVISIBLE, visibility(R.id.pauseGameModal));
        assertEquals(reached + GamePlayActivity.LEVEL_DIFF, level());
        idle((GamePlayActivity.MAX_LEVEL - reached) / GamePlayActivity.LEVEL_DIFF * 40);
        assertEquals("Time Up!", text(R.id.tvGameoverModalTitle));
    }

    @Test
    public void highestScoreIsKeptOnlyWhenBeaten() {
        // commit writes synchronously, so the stored best of 1 is there before the next answer; a
        // score of 2 beats it.
        prefs.edit().putInt("highestScore", 1).commit();
        option(true).performClick();
        idle(750);
        option(false).performClick();
        idle(750);
        assertEquals("Score: 2", text(R.id.tvScoreModal));
        assertEquals("Highest Score: 2", text(R.id.tvHighestScore));

        // prefs still points at the same file; this second game scores 0, and the best stays 2.
        game = startGame();
        option(false).performClick();
        idle(750);
        assertEquals("Highest Score: 2", text(R.id.tvHighestScore));
        assertEquals(2, prefs.getInt("highestScore", 0));
    }

    @Test
    public void theQuizCompletesAfterTheLastQuestionAnsweredOrSkipped() {
        // With all n questions right the score is n(n+1); for 88 questions that is 88 × 89 = 7832.
        int n = game.EquationList.size();
        answerRight(n);
        assertEquals("Quiz Completed!", text(R.id.tvGameoverModalTitle));
        assertEquals("Score: " + n * (n + 1), text(R.id.tvScoreModal));

        game = startGame();
        // Skipping the last question adds nothing: 87 right answers give 87 × 88 = 7656, and the
        // quiz still completes.
        answerRight(n - 1);
        game.findViewById(R.id.llSkip).performClick();
        assertEquals("Quiz Completed!", text(R.id.tvGameoverModalTitle));
        assertEquals("Score: " + (n - 1) * n, text(R.id.tvScoreModal));
    }

    private void answerRight(int times) {
        for (int i = 0; i < times; i++) {
            option(true).performClick();
            idle(750);
        }
    }

    @Test
    public void gameOverLeadsToANewGameOrTheMenu() {
        option(false).performClick();
        idle(750);
        // Play Again finishes this game and starts a new one. Menu is then tapped on the same
        // finishing game, whose views are still there.
        tap(game, "Play Again");
        assertTrue(game.isFinishing());
        startNext(game, GamePlayActivity.class);
        tap(game, "Menu");
        startNext(game, MenuActivity.class);
    }

    @Test
    public void shareOffersTheGameToOtherApps() {
        option(false).performClick();
        idle(750);
        tap(game, "Share");
        // Share wraps an ACTION_SEND intent in a chooser; the shared text carries the game's store
        // id.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.telletor.mathmonster"));
    }

    @Test
    public void ownAdOpensItsStorePageThenMakesWayForTheBanner() {
        View ad = game.findViewById(R.id.ownAdImage);
        ad.performClick();
        String market = shadowOf(game).getNextStartedActivity().getDataString();
        assertTrue(market, market.matches("market://details\\?id=com\\.(telletor\\.equimath"
                + "|appzok\\.scientificnamesquiz|appzok\\.periodictablequiz)"));

        // With nothing to handle market://, the web page opens.
        shadowOf(game.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse(market.replace("market://", "https://play.google.com/store/apps/")));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(web, browser);
        ad.performClick();
        assertEquals(web.getData(), shadowOf(game).getNextStartedActivity().getData());

        // The own ad stays visible through 9 s of main-looper time and is gone once 10 s have
        // passed.
        idle(9000);
        assertEquals(View.VISIBLE, visibility(R.id.ownAd));
        idle(1000);
        assertEquals(View.GONE, visibility(R.id.ownAd));
    }

    @Test
    public void backKeyIsIgnoredAndFocusBringsBackFullScreen() {
        // The back key's press and release both leave the game open.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(game.isFinishing());

        // Gaining focus sets immersive sticky full screen again.
        game.onWindowFocusChanged(true);
        assertNotEquals(0, game.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
