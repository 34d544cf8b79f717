/*
 * An Android screen for editing one diary text, with background music playing alongside. It reads
 * its starting state from the launching Intent: the text, a length cap, an alignment code ("l",
 * "c" or "r"), button labels, and a music code with its start position. Every way out (back
 * button, done button, system back) builds a result Intent holding the current music code and
 * playback position, then releases the player and finishes. Done also returns the text and the
 * alignment. Music runs through PlayBgm, which releases any old player and builds a new one in
 * initAudioPlayer. When a track completes, PlayBgm runs again with the next code.
 */
package com.veltano.planety;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.text.LineBreaker;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class DiaryEditActivity extends AppCompatActivity {

    private EditText et;
    private TextView lblCount;
    private Button btnLeft, btnCenter, btnRight;

    /**
     * Holds "l", "c" or "r". It is returned as the "anchor" extra and written into the temp-save
     * string, and onCreate replaces the default with the Intent value.
     */
    private String textAnchor = "l";

    private String DEBUG = "planet_ev";

    private MediaPlayer audioPlayer = null; // 音乐播放器
    private Uri audioFileUri = null;

    private boolean audioIsPlaying = false;

    /**
     * A value of -1 means silence, 0 to 2 pick named tracks, and any other value plays the fourth
     * file. It is reported back as "end_bgm".
     */
    private int bgmCode = 0; // 默认音乐
    /**
     * PlayBgm sets this to 4 before any track can complete, so auto-advance cycles through codes 0
     * to 3.
     */
    private int bgmCount = 2;

    /**
     * This is both the hard character cap and the switch for the counter's suffix: up to 2000 it
     * shows the number, and above that it shows ∞.
     */
    private int maxTxt = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_edit_activity);

        et = findViewById(R.id.edit_view);
        et.setText(getIntent().getStringExtra("text"));

        maxTxt = getIntent().getIntExtra("max_txt", 2000);
        // The filter goes on after setText, so it limits edits made from here on. It still applies
        // when the counter shows ∞, for example at 5000.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTxt)});

        lblCount = findViewById(R.id.lbl_count);
        // The counter is computed by hand here because the TextWatcher is only attached later. For
        // example, 120 characters with a cap of 500 reads "120/500".
        int count = et.getText().toString().length();
        lblCount.setText(String.valueOf(count));
        lblCount.append("/");
        if (maxTxt <= 2000) {
            lblCount.append(String.valueOf(maxTxt));
        } else {
            lblCount.append("∞"); // 无限制
        }

        // 返回
        Button btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("end_bgm", String.valueOf(bgmCode));
                // Read the position before stopCurrentPlayAudio, which releases the player and
                // sets it to null. Code -1, or music that failed to load, has no player, so "0" is
                // sent instead.
                i.putExtra("end_msec", audioPlayer != null ? String.valueOf(audioPlayer.getCurrentPosition()) : "0");
                // Although the result is CANCELED, it still carries the music code and position,
                // so the caller can continue the music from the same point.
                setResult(RESULT_CANCELED, i);
                stopCurrentPlayAudio(); // 停止音乐播放
                finish();
            }
        });

        // 完成按钮
        Button btnDone = findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("text", et.getText().toString());
                i.putExtra("anchor", textAnchor);
                i.putExtra("end_bgm", String.valueOf(bgmCode));
                // The position is read before stopCurrentPlayAudio runs, for the same reason as in
                // the back handler.
                i.putExtra("end_msec", audioPlayer != null ? String.valueOf(audioPlayer.getCurrentPosition()) : "0");
                setResult(RESULT_OK, i);
                stopCurrentPlayAudio(); // 停止音乐播放
                finish();
            }
        });

        // 临时保存
        final Button btnTempSave = findViewById(R.id.btn_tempsave);
        btnTempSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(DEBUG, "----temp save");
                // Fields are joined with "|", so text "hi" centred becomes "tempsave|hi|c".
                String str = "tempsave|" + et.getText().toString() + "|" + textAnchor;
                ((MainActivity)MainActivity.mContext).runTempSave(str);
            }
        });

        // 文本锚点
        btnLeft = findViewById(R.id.btn_anchor_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textAnchor = "l";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
                    et.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
                }
                et.setGravity(Gravity.START);
                // Each anchor button sets the same line-break strategy and changes only the
                // gravity, then refreshes the three icons so exactly one is highlighted.
                setAnchorButtons(textAnchor);
            }
        });
        btnCenter = findViewById(R.id.btn_anchor_center);
        btnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textAnchor = "c";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
                    et.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
                }
                et.setGravity(Gravity.CENTER_HORIZONTAL);
                setAnchorButtons(textAnchor);
            }
        });
        btnRight = findViewById(R.id.btn_anchor_right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textAnchor = "r";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
                    et.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
                }
                et.setGravity(Gravity.END);
                setAnchorButtons(textAnchor);
            }
        });

        // 监听文本变化
        et.addTextChangedListener(etTextWatcher);

        // 设置文本锚点
        textAnchor = getIntent().getStringExtra("anchor");
        // Alignment is applied here again because the Intent value replaces the default. Any code
        // other than "l", "c" or "r" falls back to left alignment in the last branch.
        if (textAnchor.equals("l")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
                et.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
            }
            et.setGravity(Gravity.START);
        } else if (textAnchor.equals("c")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
                et.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
            }
            et.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (textAnchor.equals("r")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
                et.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
            }
            et.setGravity(Gravity.END);
        } else {
            textAnchor = "l";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
                et.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
            }
            et.setGravity(Gravity.START);
        }

        // 按钮文本
        btnDone.setText(getIntent().getStringExtra("btn_txt"));
        btnTempSave.setText(getIntent().getStringExtra("temp_save"));

        // 隐藏临时保存按钮
        btnTempSave.setVisibility(View.GONE);

        // This runs after textAnchor has been resolved, so the highlighted icon matches the
        // alignment actually applied.
        setAnchorButtons(textAnchor);

        // 设置BGM
        // start_bgm and start_msec arrive as strings and are parsed here. A start_bgm of -1 means
        // no music.
        int bgm = Integer.parseInt(getIntent().getStringExtra("start_bgm"));
        int msec = Integer.parseInt(getIntent().getStringExtra("start_msec"));
        Log.d(DEBUG, "-b---bgmCode = " + bgm);
        // Playback starts at msec, which lets the music continue from the position the caller
        // saved.
        PlayBgm(bgm, msec);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button, so system back also returns the music state with
        // RESULT_CANCELED.
        Intent i = new Intent();
        i.putExtra("end_bgm", String.valueOf(bgmCode));
        i.putExtra("end_msec", audioPlayer != null ? String.valueOf(audioPlayer.getCurrentPosition()) : "0");
        setResult(RESULT_CANCELED, i);
        stopCurrentPlayAudio(); // 停止音乐播放
        finish();
    }

    @Override
    protected void onDestroy() {
        // This releases the player when the activity is destroyed without going through one of the
        // exit handlers. After those handlers the player is already null, so the call does
        // nothing.
        stopCurrentPlayAudio(); // 停止音乐播放
        super.onDestroy();
    }

    /**
     * Each button gets its "on" drawable only when anchor matches its letter. An unknown anchor
     * leaves all three off.
     */
    private void setAnchorButtons(String anchor) {
        Drawable drawLeft, drawCenter, drawRight;

        if (anchor.equals("l")) {
            drawLeft = getResources().getDrawable(R.drawable.native_anchor_l_on);
        } else {
            drawLeft = getResources().getDrawable(R.drawable.native_anchor_l_off);
        }

        if (anchor.equals("c")) {
            drawCenter = getResources().getDrawable(R.drawable.native_anchor_c_on);
        } else {
            drawCenter = getResources().getDrawable(R.drawable.native_anchor_c_off);
        }

        if (anchor.equals("r")) {
            drawRight = getResources().getDrawable(R.drawable.native_anchor_r_on);
        } else {
            drawRight = getResources().getDrawable(R.drawable.native_anchor_r_off);
        }

        // 设置图片
        btnLeft.setBackground(drawLeft);
        btnCenter.setBackground(drawCenter);
        btnRight.setBackground(drawRight);
    }

    // 指定播放
    private void PlayBgm(int bgm, int msec) {
        // bgmCode is stored before loading so the exit handlers and the completion listener see
        // the track now selected.
        bgmCode = bgm;
        bgmCount = 4;
        Log.d(DEBUG, "----bgmCode = " + bgmCode);

        // 音乐播放处理
        stopCurrentPlayAudio();

        // stopCurrentPlayAudio must run first, because initAudioPlayer builds a player only when
        // audioPlayer is null. Without it the old track would stay loaded.
        if (bgmCode == -1) {
            // 无音乐
            audioIsPlaying = false;
        } else {
            // Code 7, for example, plays the last file but keeps bgmCode 7. On completion it
            // becomes 8, which is at least 4, so it wraps to 0.
            if (bgmCode == 0) {
                initAudioPlayer("/._planet/bgm/1_Arms_of_Heaven.mp3", msec);
            } else if (bgmCode == 1) {
                initAudioPlayer("/._planet/bgm/5_If_You_Close_Your_Eyes_I_m_Still_With_You.mp3", msec);
            } else if (bgmCode == 2) {
                initAudioPlayer("/._planet/bgm/4_Beneath_the_Moonlight.mp3", msec);
            } else {
                initAudioPlayer("/._planet/bgm/10_Angels_Dream.mp3", msec);
            }
            // audioPlayer is null here when loading failed, because the catch block releases it.
            // Playback then does not start, and the exit handlers send "0".
            if (audioPlayer != null) {
                audioPlayer.start();
                audioIsPlaying = true;
            }
        }
    }

    // 初始化播放器
    private void initAudioPlayer(String bgm, int msec) {
        Log.d(DEBUG, bgm);
        try {
            if (audioPlayer == null) {
                Log.d(DEBUG, "-------new load");
                audioPlayer = new MediaPlayer();
                if (bgm.toLowerCase().startsWith("http://")) {
                    audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    audioPlayer.setDataSource(bgm);
                } else {
                    String filePath = Environment.getExternalStorageDirectory().getPath() + bgm;
                    audioPlayer.setDataSource(filePath);
                }
                // prepare() blocks until the source is ready, so seekTo and the caller's start()
                // run on a loaded player.
                audioPlayer.prepare();
                audioPlayer.seekTo(msec);

                // 监听播放完成事件
                audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // 自动下一曲
                        bgmCode++;
                        // Codes wrap at bgmCount. From 3 the next code is 4, which reaches 4 and
                        // resets to 0, so PlayBgm(0, 0) releases the finished player and plays the
                        // first track from the start.
                        if (bgmCode >= bgmCount) {
                            bgmCode = 0;
                        }
                        PlayBgm(bgmCode, 0);
                    }
                });
            }

        } catch (IOException e) {
            // An IOException releases the partly built player, so audioPlayer is null and PlayBgm
            // skips start().
            Log.e(DEBUG, e.getMessage(), e);
            stopCurrentPlayAudio();
        }
    }

    // 停止播放
    private void stopCurrentPlayAudio() {
        // 停止音乐播放
        if (audioPlayer != null) {
            // stop() is called only while playing. release() and setting the field to null always
            // follow, so repeated calls are no-ops.
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
            audioIsPlaying = false;
        }
    }

    // 文本监听器
    TextWatcher etTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Rebuilt on every edit in the same "count/limit" format as onCreate, with ∞ above
            // 2000.
            int count = et.getText().toString().length();
            lblCount.setText(String.valueOf(count));
            lblCount.append("/");

            if (maxTxt <= 2000) {
                lblCount.append(String.valueOf(maxTxt));
            } else {
                lblCount.append("∞");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only logs; the counter is updated in onTextChanged.
            Log.d(DEBUG, "----changed start");
        }
    };
}
