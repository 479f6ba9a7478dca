package com.telletor.mathmonster;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's start. Play opens a game; the time mode chosen here (0 Fast, 1 Normal, 2 Slow) is
 * stored at once as "timeMode", which GamePlayActivity reads.
 */
public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_menu);

        final SharedPreferences sp = getSharedPreferences("MathAddict", MODE_PRIVATE);
        final RadioGroup rgTimeMode = findViewById(R.id.rgTimeMode);
        // The radio buttons stand in time mode order, so a mode is its button's index.
        ((RadioButton) rgTimeMode.getChildAt(sp.getInt("timeMode", 1))).setChecked(true);
        rgTimeMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor spEditor = sp.edit();
                spEditor.putInt("timeMode", group.indexOfChild(findViewById(checkedId)));
                spEditor.apply();
            }
        });
    }

    public void Play(View view)
    {
        Intent it = new Intent(this, GamePlayActivity.class);
        startActivity(it);
    }
}
