/*
 * Runs one round of the quiz. onCreate reads the time mode into DELAY, takes a shuffled question
 * list and shows the first question, which starts a handler loop that fills three ClipDrawable
 * gauges step by step until time runs out. A tapped option either adds to the score and moves on
 * after 750 ms, or ends the game after 750 ms. Skips move on without scoring, and running past the
 * last question also ends the round. gameOver shows a modal and writes the highest score to the
 * "MathAddict" preferences, which also supply the time mode and the no_ads flag that gates the
 * banner and interstitial ads.
 */
package com.telletor.mathmonster;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GamePlayActivity extends AppCompatActivity {

    /**
     * These are the three option gauges. nextQuestion fetches them from their ImageViews, and
     * every animation step sets all three to the same level.
     */
    private ClipDrawable mImageDrawable1;
    private ClipDrawable mImageDrawable2;
    private ClipDrawable mImageDrawable3;
    /**
     * Current fill level shared by the three gauges, raised by LEVEL_DIFF per step from 0;
     * ClipDrawable levels run from 0 to 10000, matching MAX_LEVEL.
     */
    private int mLevel = 0;
    private int fromLevel = 0;
    /**
     * Target level; startAnimation returns at once if it already equals MAX_LEVEL, so nextQuestion
     * must reset it to 0 first.
     */
    private int toLevel = 0;
    public static final int MAX_LEVEL = 10000;
    public static final int LEVEL_DIFF = 100;
    /**
     * Milliseconds between animation steps, set by setTimeMode. It is static, so it keeps its last
     * value across instances.
     */
    public static int DELAY;
    /**
     * Created on the main thread along with the activity, so animation steps run on the UI thread
     * and may touch the views.
     */
    private Handler mUpHandler = new Handler();

    /**
     * Does nothing while paused. It also skips the repost, so the chain stops until something
     * posts it again.
     */
    private Runnable animateUpImage = new Runnable() {
        public void run() {
            if(!gamePaused)
                doTheUpAnimation(fromLevel, toLevel);
        }
    };

    List<Equation> EquationList;

    int timeMode = 1;
    /**
     * Starts at -1 so the first nextQuestion moves to index 0.
     */
    int questionIndex = -1;
    /**
     * Counts right answers and is never reset within a round; it sets the growing bonus in
     * CheckAnswer.
     */
    int correctAnswers = 0;
    int score = 0;
    int highestScore = 0;
    boolean gamePaused = false;
    /**
     * Set by the first tap on an option and cleared by the next question, so further taps during
     * the 750 ms feedback count for nothing.
     */
    boolean answerGiven = false;
    /**
     * Skips left in this round; Skip does nothing once this reaches 0.
     */
    int skipKey = 3;
    int skipBackColorToggle = 1;
    /**
     * Read from preferences in onCreate; 0 means ads are shown.
     */
    int no_ads = 0;

    MediaPlayer mPlayer;
    Timer timer;

    LinearLayout ll_gameoverModal;
    LinearLayout ll_pauseGameModal;

    //Ads
    InterstitialAd mInterstitialAd;

    /**
     * Store package id of the promotion picked in showOwnAd, used by OwnAdClicked.
     */
    private String ownAdLink;
    private int ownAdId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game_play);
        // Must come before nextQuestion, because the first question starts the animation, whose
        // steps are spaced by DELAY.
        setTimeMode();
        EquationList = EquationDetails.SetEquations();
        nextQuestion();

        animateSkipButton();

        ll_gameoverModal = findViewById(R.id.gameoverModal);
        ll_pauseGameModal = findViewById(R.id.pauseGameModal);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        SharedPreferences spGame = getSharedPreferences("MathAddict", 0);
        no_ads = spGame.getInt("no_ads", 0);

        // With ads on, the promotion image shows for 10 seconds, then it is hidden and the banner
        // request is made.
        if (no_ads == 0) {

            showOwnAd();
            // Load Banner Ad
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // hide own ad and load banner ad
                    findViewById(R.id.ownAd).setVisibility(View.GONE);
                    AdView mAdView = findViewById(R.id.adViewBottom);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            }, 10000);


        }

        // Load Interstitial Ad
        requestNewInterstitial();


    }

    /**
     * Maps the stored mode to a step delay: 0 gives 28 ms, 1 gives 40 ms and 2 gives 100 ms. With
     * 100 delayed steps per question, that is about 2.8, 4 or 10 seconds to answer. Any other
     * value leaves DELAY unchanged.
     */
    private void setTimeMode(){
        //set time mode
        SharedPreferences sp = getSharedPreferences("MathAddict", MODE_PRIVATE);
        timeMode = sp.getInt("timeMode", 1);
        if(timeMode == 0)
            DELAY = 28;
        else if(timeMode == 1)
            DELAY = 40;
        else if(timeMode == 2)
            DELAY = 100;
    }

    private void nextQuestion()
    {
        // Ends the round with "Quiz Completed!" once every question has been shown. gameOver then
        // reports the last question, because questionIndex is not advanced.
        if ((questionIndex + 1) >= EquationList.size()) {
            gameOver("Quiz Completed!");
            return;
        }

        // Score and skips are refreshed before the index moves, so the totals shown include the
        // previous answer or skip.
        TextView tvScore = findViewById(R.id.tvScore);
        tvScore.setText(String.valueOf(score));

        TextView tvSkipKey = findViewById(R.id.tvSkipKey);
        tvSkipKey.setText(skipKey + " SKIPs");

        questionIndex++;
        answerGiven = false;
        TextView tvQuestion = findViewById(R.id.tvQuestion);
        tvQuestion.setText(EquationList.get(questionIndex).question + " ");


        // Each option's tag holds the same text as its label; CheckAnswer compares that tag with
        // the answer as strings.
        TextView tvOption1 = findViewById(R.id.tvOption1);
        tvOption1.setText(String.valueOf(EquationList.get(questionIndex).options.get(0)));
        tvOption1.setTag(String.valueOf(EquationList.get(questionIndex).options.get(0)));

        TextView tvOption2 = findViewById(R.id.tvOption2);
        tvOption2.setText(String.valueOf(EquationList.get(questionIndex).options.get(1)));
        tvOption2.setTag(String.valueOf(EquationList.get(questionIndex).options.get(1)));

        TextView tvOption3 = findViewById(R.id.tvOption3);
        tvOption3.setText(String.valueOf(EquationList.get(questionIndex).options.get(2)));
        tvOption3.setTag(String.valueOf(EquationList.get(questionIndex).options.get(2)));

        // Resets the levels and empties the gauges; clearing toLevel lets startAnimation pass its
        // guard and start a new countdown.
        mLevel = 0;
        fromLevel = 0;
        toLevel = 0;
        ImageView imageview1 = findViewById(R.id.imageView1);
        mImageDrawable1 = (ClipDrawable) imageview1.getDrawable();
        mImageDrawable1.setLevel(0);
        ImageView imageview2 = findViewById(R.id.imageView2);
        mImageDrawable2 = (ClipDrawable) imageview2.getDrawable();
        mImageDrawable2.setLevel(0);
        ImageView imageview3 = findViewById(R.id.imageView3);
        mImageDrawable3 = (ClipDrawable) imageview3.getDrawable();
        mImageDrawable3.setLevel(0);

        startAnimation();

    }

    /**
     * Handles a tap on an option frame. The frame's first child is the background image that turns
     * green or red, and its third child carries the tag that is checked.
     */
    public void CheckAnswer(View prmView) {
        if (answerGiven)
            return;
        answerGiven = true;

        final FrameLayout fl = (FrameLayout) prmView;
        final ImageView iv = (ImageView) fl.getChildAt(0);

        final TextView tvMark = findViewById(R.id.tvMark);
        final ImageView ivMark = findViewById(R.id.ivMark);

        // Only the newest sound's player is kept.
        if (mPlayer != null)
            mPlayer.release();

        // Compares the tag with the answer as text, e.g. tag "5" against answer 5 for "4-2+3".
        if(fl.getChildAt(2).getTag().toString().equals(String.valueOf(EquationList.get(questionIndex).answer))) {
            //right answer
            correctAnswers++;
            // The bonus grows with each right answer: the first adds 2, the second 4 and the third
            // 6, giving totals of 2, 6 and 12.
            score += (correctAnswers * 2);

            // Stops the countdown at once so time cannot run out during the 750 ms feedback.
            mUpHandler.removeCallbacks(animateUpImage);
            mLevel = 0;
            fromLevel = 0;
            toLevel = 0;

            mPlayer = MediaPlayer.create(GamePlayActivity.this, R.raw.right);
            mPlayer.start();

            iv.setImageResource(R.drawable.option_back_green);
            ivMark.setVisibility(View.VISIBLE);
            tvMark.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv.setImageResource(R.drawable.option_back_blue);
                    ivMark.setVisibility(View.INVISIBLE);
                    tvMark.setVisibility(View.VISIBLE);

                    nextQuestion();

                }
            }, 750);
        }
        else {
            //Wrong answer
            mUpHandler.removeCallbacks(animateUpImage);

            mPlayer = MediaPlayer.create(GamePlayActivity.this, R.raw.wrong);
            mPlayer.start();
            iv.setImageResource(R.drawable.option_back_red);

            // The red background is reset just before gameOver shows the modal, and the round ends
            // here without another question.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv.setImageResource(R.drawable.option_back_blue);
                    gameOver("Wrong Answer!");

                }
            }, 750);
        }
    }

    private void animateSkipButton(){

        final LinearLayout llSkip = findViewById(R.id.llSkip);


        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            // Alternates the skip button background every second
            @Override
            public void run() {
                // Runs every 1000 ms from the moment the timer is scheduled, starting at once. The
                // view is changed on the UI thread, as views allow no other.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // skipBackColorToggle is read and written only here on the UI thread,
                        // flipping from 1 to 0 and back on each tick.
                        if (skipBackColorToggle == 1 ) {
                            llSkip.setBackgroundResource(R.drawable.bg_rounded_corners_deep_green_with_out_border);
                            skipBackColorToggle = 0;
                        } else {
                            llSkip.setBackgroundResource(R.drawable.button_bg_rounded_corners_violet);
                            skipBackColorToggle = 1;
                        }
                    }
                });
            }

        }, 0, 1000);

    }

    public void Skip(View view)
    {
        if(skipKey>0)
        {
            // Uses up a skip and stops the countdown before moving on. Score and correctAnswers
            // stay as they are, so the bonus streak carries over.
            skipKey--;
            mUpHandler.removeCallbacks(animateUpImage);
            // On the last question, nextQuestion ends the game, as after a right answer there.
            nextQuestion();
        }
    }


    public void PauseGame(View view)
    {
        // The countdown stops at its next step while mLevel keeps its value, so ResumeGame
        // continues from the same fill.
        gamePaused = true;
        ll_pauseGameModal.setVisibility(View.VISIBLE);
    }

    public void ResumeGame(View view)
    {
        ll_pauseGameModal.setVisibility(View.INVISIBLE);
        gamePaused = false;
        // Calls the step directly, which adds one LEVEL_DIFF at once and restarts the chain;
        // doTheUpAnimation ignores its first argument.
        doTheUpAnimation(fromLevel,toLevel);
    }

    public void NoAds(View view)
    {
        Intent at = new Intent(this, NoAdsActivity.class);
        startActivity(at);
    }

    public void BackToMenu(View view)
    {
        // Finishes this screen and opens the menu, then shows the interstitial over it only if one
        // has loaded and ads are on.
        finish();
        Intent it = new Intent(this, MenuActivity.class);
        startActivity(it);

        if (mInterstitialAd != null && no_ads == 0) {
            mInterstitialAd.show(this);
        }

    }

    public void PlayAgain(View view)
    {
        // Restarts by finishing and launching a fresh instance, which reshuffles the questions and
        // starts with new field values.
        finish();
        Intent at = new Intent(this, GamePlayActivity.class);
        startActivity(at);

        if (mInterstitialAd != null && no_ads == 0) {
            mInterstitialAd.show(this);
        }

    }

    private void gameOver(String gameoverMessage) {
        //Save the score if it is max

        SharedPreferences spGame = getSharedPreferences("MathAddict", MODE_PRIVATE);
        timeMode = spGame.getInt("timeMode", 1);
        highestScore = spGame.getInt("highestScore", 0);

        if(score > highestScore)
            highestScore = score;
        String timeModeDefined = "";
        if (timeMode == 0)
            timeModeDefined = "Fast";
        else if (timeMode == 1)
            timeModeDefined = "Normal";
        else if (timeMode == 2)
            timeModeDefined = "Slow";

        TextView tvGameoverModalTitle = findViewById(R.id.tvGameoverModalTitle);
        tvGameoverModalTitle.setText(gameoverMessage);

        TextView tvTimeMode = findViewById(R.id.tvTimeMode);
        tvTimeMode.setText("Time Mode: " + timeModeDefined);

        TextView tvCorrectAnswer = findViewById(R.id.tvCorrectAnswer);
        // Shows the question just played with its answer, e.g. "4-2+3=5 ".
        tvCorrectAnswer.setText(EquationList.get(questionIndex).question +  "="+ EquationList.get(questionIndex).answer + " ");

        TextView tvScoreModal = findViewById(R.id.tvScoreModal);
        tvScoreModal.setText("Score: " + score);

        TextView tvHighestScore = findViewById(R.id.tvHighestScore);
        tvHighestScore.setText("Highest Score: " + highestScore);

        ll_gameoverModal.setVisibility(View.VISIBLE);

        SharedPreferences.Editor spEditor = getSharedPreferences("MathAddict", MODE_PRIVATE).edit();
        spEditor.putInt("highestScore", highestScore);
        spEditor.apply();
    }

    //---------------- Animation Section ---------------------
    private void doTheUpAnimation(int from, int to) {
        // Each step raises all gauges by 100 and schedules the next step after DELAY while mLevel
        // is at most to. Starting from 0, steps at 100 through 10000 repost, then 10100 ends the
        // game with "Time Up!", giving 100 delayed steps per question.
        mLevel += LEVEL_DIFF;

        mImageDrawable1.setLevel(mLevel);
        mImageDrawable2.setLevel(mLevel);
        mImageDrawable3.setLevel(mLevel);

        if (mLevel <= to) {
            mUpHandler.postDelayed(animateUpImage, DELAY);
        } else {
            mUpHandler.removeCallbacks(animateUpImage);
            fromLevel = to;
            gameOver("Time Up!");
        }
    }

    public void startAnimation() {

        // Starts the countdown to MAX_LEVEL: the first step is posted with no delay, and the rest
        // follow at DELAY. The guard keeps a second chain from starting while one already aims at
        // MAX_LEVEL.
        if (toLevel == MAX_LEVEL)
            return;
        toLevel = MAX_LEVEL;

        if (toLevel > fromLevel) {
            fromLevel = toLevel;
            mUpHandler.post(animateUpImage);
        } else {
            mUpHandler.removeCallbacks(animateUpImage);
            fromLevel = toLevel;
        }
    }

    // ---------------- Show Own Ad Section ---------------------
    private void showOwnAd()
    {
        final ImageView ivOwnAdImage = findViewById(R.id.ownAdImage);
        Random ran = new Random();
        // nextInt(3) gives 0 to 2, so the id is 1, 2 or 3, each equally likely.
        ownAdId = 1 + ran.nextInt(3);

        switch(ownAdId)
        {
            case 1:
                ivOwnAdImage.setBackgroundResource(R.drawable.ad_equi_math);
                ownAdLink = "com.telletor.equimath";
                break;
            case 2:
                ivOwnAdImage.setBackgroundResource(R.drawable.ad_scientific_names_quiz);
                ownAdLink = "com.appzok.scientificnamesquiz";
                break;
            case 3:
                ivOwnAdImage.setBackgroundResource(R.drawable.ad_pt_quiz);
                ownAdLink = "com.appzok.periodictablequiz";
                break;
            default:
                ivOwnAdImage.setBackgroundResource(R.drawable.ad_equi_math);
                ownAdLink = "com.telletor.equimath";
        }

    }

    public void OwnAdClicked(View view)
    {

        try {
            // Opens the store app's page for the picked package. If no app handles market: links,
            // the catch opens the web page of the same listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ownAdLink)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + ownAdLink)));
        }
    }

    // ---------------- Interstitial Section ---------------------

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads one interstitial per screen. The callback sets mInterstitialAd on success and
        // clears it on failure, and both places that show it check for null.
        InterstitialAd.load(this, getString(R.string.gameplay_inter_ad), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                mInterstitialAd = null;
            }
        });

    }


    public void share(View view)
    {
        // Sends a plain-text promotion through the system chooser, so the user picks the target
        // app.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Mr. Math - Brain Training App");
        sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Mr. Math - Brain Training App" + "\n\n" +
                        "https://play.google.com/store/apps/details?id=com.telletor.mathmonster" + "\n\n" +
                        "A must play for all math lovers." +
                        "You can play this game all day. This game helps to improve your brain power while playing." + "\n\n" +
                        "Play Store Link: https://play.google.com/store/apps/details?id=com.telletor.mathmonster");
        startActivity(Intent.createChooser(sendIntent, "Share Via"));

    }

    /**
     * Stops the skip button's blink, whose timer thread would otherwise outlive the game.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Empty, so the back key does nothing and the round is left only through BackToMenu or
     * PlayAgain.
     */
    @Override
    public void onBackPressed() {

    }

    //---------------- Immmersive Sticky Mode section --------------
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies immersive mode whenever focus returns, such as after a dialog or the chooser
        // closes.
        if (hasFocus)
            hideSystemUI();
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        // Immersive sticky mode hides the status and navigation bars. A swipe shows them briefly,
        // and they hide again on their own.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void showSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
