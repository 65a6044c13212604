/*
 * Builds a tabbed settings screen and keeps each control in step with a stored preference.
 * onCreate inflates the layout and creates the GamePrefs object. It then reads each stored value,
 * sets the matching switch, slider, text field or radio group to it, and attaches a listener
 * object that carries this activity and usually an integer code. Tab buttons and panels sit in two
 * parallel lists, so selectTab can show panel i and highlight button i. The helpers bindSwitch,
 * bindChoiceSlider and bindFloatSlider all set the initial state and label before the listener is
 * attached. Some rows are made visible only when the GameDirectory debug, experimental, hasMatch
 * or playlist flags, multiplayer being enabled, or XexExporter.isStandalone allow it, and
 * refreshStatus and runWithProgress hand their work to new threads.
 */
package com.mw2.recomp;

import app.backdrop.MiscFunctions;

import app.launcher.AppUtils;
import app.launcher.TaskRunnable;

import R.BuildState;
import R.ClearCacheListener;
import core.EmptyTextWatcher;
import R.GameDirectory;
import R.GamePrefs;
import R.NetworkModeListener;
import R.PrefBooleanSetter;
import R.PrefixFileFilter;
import core.SettingsBarListener;
import R.SettingsCallback;
import core.SettingsChoiceListener;
import R.SettingsClickListener;
import R.SettingsClickListener2;
import R.SettingsSeekListener;
import core.SettingsTextListener;
import R.ToggleChangeListener;
import R.UiUpdateTask;
import R.XexExporter;

import T.u_2;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.m_2;

import b.g;

import b0.k_2;
import b0.l_2;

import c0.a_2;

import e0.f_2;

import f.c;
import f.h_2;
import f.j_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import l0.b_2;

public final class SettingsActivity extends j_2 {
    /**
     * Index of the first tab. onCreate's fallback for the mw2.tab intent extra is the literal 0,
     * which equals this value.
     */
    public static final int DEFAULT_TAB = 0;
    /**
     * Assigned near the start of onCreate. Any method that reads it while it is still null reaches
     * an f_2.g("prefs") call followed by throw null, so it ends in an exception.
     */
    public GamePrefs prefs;
    /**
     * Parallel to tabPanels: the button at index i selects the panel at the same index. onCreate
     * adds four entries to each list, plus a fifth to each when GameDirectory.debug is set.
     */
    public final ArrayList tabButtons = new ArrayList();
    public final ArrayList tabPanels = new ArrayList();
    /**
     * These initializers run when the activity object is constructed, before onCreate. Each pairs
     * an m_2 (built with 3 here and for the next field, and with 2 for the third) with a
     * SettingsCallback whose code (20, 21, 22) tells the three handlers apart.
     */
    public final g discImagePicker = i(new m_2(3), new SettingsCallback(this, 20));
    public final g shaderFolderPicker = i(new m_2(3), new SettingsCallback(this, 21));
    public final g cacheFilePicker = i(new m_2(2), new SettingsCallback(this, 22));

    public static final void updateSwitchText(SettingsActivity settingsActivity, String str, SwitchCompat switchCompat, boolean z) {
        int i;
        // The state word under the label comes from one of two string resources, chosen by the
        // checked flag z.
        if (z) {
            i = 2131689830;
        } else {
            i = 2131689829;
        }
        String string = settingsActivity.getString(i);
        f_2.d(string, "getString(...)");
        SpannableString spannableString = new SpannableString(str + "\n" + string);
        // The span starts just past the label and its newline. For a label "Audio" (length 5), the
        // size and colour spans cover index 6 to the end, so only the state word is shrunk to 0.8
        // and recoloured.
        int length = str.length() + 1;
        spannableString.setSpan(new RelativeSizeSpan(0.8f), length, spannableString.length(), 0);
        int i2 = -34278;
        // The colour int is chosen by the same z flag as the state text, so the word and its
        // colour always change together.
        if (!z) {
            i2 = -8550510;
        }
        spannableString.setSpan(new ForegroundColorSpan(i2), length, spannableString.length(), 0);
        switchCompat.setText(spannableString);
    }

    public static final void setFormattedValue(SettingsActivity settingsActivity, int i, TextView textView, int i2, int i3) {
        // Resource i is formatted with the current value i3.
        String string = settingsActivity.getString(i, new Object[]{Integer.valueOf(i3)});
        f_2.d(string, "getString(...)");
        // When the value equals the default i2, the formatted text is wrapped in a second resource
        // that takes it as its argument. With default 800 and value 800, the label gets the
        // wrapper; with 1000 it is left plain.
        if (i3 == i2) {
            string = settingsActivity.getString(2131689713, string);
        }
        textView.setText(string);
    }

    // Size of a file, or of the files in a directory tree; 0 if anything fails.
    public static final long getFileTreeSize(File file) {
        long j = 0;
        try {
            // A plain file answers with its own length, and no walk is made.
            if (file.isFile()) {
                return file.length();
            }
            l_2 fileWalkDirection = l_2.TOP_DOWN;
            MiscFunctions miscFunctions = new MiscFunctions(22);
            // The directory is walked from the top down with depth Integer.MAX_VALUE and filtered
            // through MiscFunctions(22). The length of every File the iterator yields is added to
            // j.
            b0.i_2 iterator = new b0.i_2(new b_2(new k_2(file, fileWalkDirection, null, Integer.MAX_VALUE), miscFunctions, 0));
            while (iterator.hasNext()) {
                j += ((File) iterator.next()).length();
            }
            return j;
        } catch (Throwable th) {
            return 0L;
        }
    }

    public final void bindSwitch(int i, boolean z, d0.l_2 valueCallback) {
        View findViewById = findViewById(i);
        f_2.d(findViewById, "findViewById(...)");
        SwitchCompat switchCompat = (SwitchCompat) findViewById;
        // The layout's own switch text is captured as the label before it is overwritten. Reading
        // it after updateSwitchText would give back label plus state word.
        String obj = switchCompat.getText().toString();
        // The checked state is set before the listener is attached, so this initial setChecked
        // does not reach valueCallback. The stored value is shown without being written back.
        switchCompat.setChecked(z);
        updateSwitchText(this, obj, switchCompat, z);
        // The listener gets the plain label and the switch, so it can rebuild the two-line text
        // when the state changes, as well as calling valueCallback.
        switchCompat.setOnCheckedChangeListener(new ToggleChangeListener(valueCallback, this, obj, switchCompat));
    }

    public final String formatTextureBudget(int i) {
        // Position 0 has its own string. Any other position i shows i * 128, so position 3 reads
        // as 384 and the top position 15 as 1920.
        if (i == 0) {
            String string = getString(2131689853);
            f_2.d(string, "getString(...)");
            return string;
        }
        String string2 = getString(2131689852, new Object[]{Integer.valueOf(i * 128)});
        f_2.d(string2, "getString(...)");
        return string2;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        String str;
        super.onCreate(bundle);
        setContentView(2131492898);
        // prefs must exist before any of the binding code below, since every branch reads it.
        this.prefs = new GamePrefs(this);
        // Each listed text view gets an EmptyTextWatcher and then has its current text set again.
        // setText notifies the watchers just added, so the watcher sees the layout's text once
        // without any user edit.
        for (int i : new int[]{2131296483, 2131296480, 2131296359, 2131296397, 2131296524, 2131296394, 2131296551, 2131296426, 2131296428, 2131296509, 2131296325, 2131296327, 2131296432, 2131296436, 2131296434}) {
            View findViewById = findViewById(i);
            f_2.d(findViewById, "findViewById(...)");
            TextView textView = (TextView) findViewById;
            textView.addTextChangedListener(new EmptyTextWatcher());
            textView.setText(textView.getText());
        }
        setTitle(getString(2131689805));
        // Buttons and panels are added in matching order so index i pairs them. Changing the order
        // in one list without the other would open the wrong panel.
        ArrayList arrayList = this.tabButtons;
        View findViewById2 = findViewById(2131296529);
        f_2.d(findViewById2, "findViewById(...)");
        arrayList.add(findViewById2);
        View findViewById3 = findViewById(2131296527);
        f_2.d(findViewById3, "findViewById(...)");
        arrayList.add(findViewById3);
        View findViewById4 = findViewById(2131296531);
        f_2.d(findViewById4, "findViewById(...)");
        arrayList.add(findViewById4);
        View findViewById5 = findViewById(2131296528);
        f_2.d(findViewById5, "findViewById(...)");
        arrayList.add(findViewById5);
        ArrayList arrayList2 = this.tabPanels;
        View findViewById6 = findViewById(2131296462);
        f_2.d(findViewById6, "findViewById(...)");
        arrayList2.add(findViewById6);
        View findViewById7 = findViewById(2131296460);
        f_2.d(findViewById7, "findViewById(...)");
        arrayList2.add(findViewById7);
        View findViewById8 = findViewById(2131296464);
        f_2.d(findViewById8, "findViewById(...)");
        arrayList2.add(findViewById8);
        View findViewById9 = findViewById(2131296461);
        f_2.d(findViewById9, "findViewById(...)");
        arrayList2.add(findViewById9);
        boolean debug = GameDirectory.debug;
        // In debug builds one more button is shown and added with its panel, after the first four,
        // so it takes index 4 in both lists.
        if (debug) {
            View findViewById10 = findViewById(2131296530);
            f_2.d(findViewById10, "findViewById(...)");
            Button button = (Button) findViewById10;
            button.setVisibility(0);
            arrayList.add(button);
            View findViewById11 = findViewById(2131296463);
            f_2.d(findViewById11, "findViewById(...)");
            arrayList2.add(findViewById11);
        }
        int i2 = 0;
        // Each button's listener carries its own index i2. The else branch can only be reached by
        // a negative index, which counting up from 0 does not produce in practice.
        for (Object next : arrayList) {
            int i3 = i2 + 1;
            if (i2 >= 0) {
                ((Button) next).setOnClickListener(new SettingsClickListener(this, i2));
                i2 = i3;
            } else {
                T.k_2.X();
                throw null;
            }
        }
        // The tab comes from the mw2.tab extra, default 0, passed with 0 and T.k_2.U(arrayList)
        // before use. selectTab calls ArrayList.get on that index, so a value outside the button
        // list would throw there.
        selectTab(a_2.k(getIntent().getIntExtra("mw2.tab", 0), 0, T.k_2.U(arrayList)));
        View findViewById12 = findViewById(2131296483);
        f_2.d(findViewById12, "findViewById(...)");
        TextView textView2 = (TextView) findViewById12;
        View findViewById13 = findViewById(2131296482);
        f_2.d(findViewById13, "findViewById(...)");
        SeekBar seekBar = (SeekBar) findViewById13;
        // Positions 0 to 65 stand for percentages 35 to 100. The label adds 35 back to the
        // position.
        seekBar.setMax(65);
        GamePrefs gamePrefs = this.prefs;
        if (gamePrefs != null) {
            // A stored resolution scale of 0.75 gives 75 - 35 = 40 after a_2.D and a_2.k with
            // bounds 0 and 65, and the label then reads 40 + 35 = 75.
            seekBar.setProgress(a_2.k(a_2.D((gamePrefs.getResolutionScale() * 100.0f) - 35.0f), 0, 65));
            textView2.setText(getString(2131689789, new Object[]{Integer.valueOf(seekBar.getProgress() + 35)}));
            seekBar.setOnSeekBarChangeListener(new SettingsBarListener(textView2, this, 3));
            View findViewById14 = findViewById(2131296480);
            f_2.d(findViewById14, "findViewById(...)");
            TextView textView3 = (TextView) findViewById14;
            View findViewById15 = findViewById(2131296479);
            f_2.d(findViewById15, "findViewById(...)");
            SeekBar seekBar2 = (SeekBar) findViewById15;
            // Three positions, 0 to 2, show render scale values 1 to 3. The stored value is offset
            // by 1 on the way in, and the label adds 1 back.
            seekBar2.setMax(2);
            GamePrefs gamePrefs2 = this.prefs;
            if (gamePrefs2 != null) {
                seekBar2.setProgress(a_2.k(gamePrefs2.getRenderScale() - 1, 0, 2));
                textView3.setText(getString(2131689783, new Object[]{Integer.valueOf(seekBar2.getProgress() + 1)}));
                seekBar2.setOnSeekBarChangeListener(new SettingsBarListener(textView3, this, 4));
                GamePrefs gamePrefs3 = this.prefs;
                if (gamePrefs3 != null) {
                    // A stored boolean that is missing reads as false for multisampling.
                    bindSwitch(2131296443, gamePrefs3.getPrefs().getBoolean("multisampling", false), new SettingsCallback(this, 1));
                    // The detail-bias row is revealed and bound only when
                    // GameDirectory.experimental is set. Otherwise it keeps its layout visibility.
                    if (GameDirectory.experimental) {
                        findViewById(2131296358).setVisibility(0);
                        String[] stringArray = getResources().getStringArray(2130903041);
                        f_2.d(stringArray, "getStringArray(...)");
                        View findViewById16 = findViewById(2131296359);
                        f_2.d(findViewById16, "findViewById(...)");
                        TextView textView4 = (TextView) findViewById16;
                        View findViewById17 = findViewById(2131296356);
                        f_2.d(findViewById17, "findViewById(...)");
                        SeekBar seekBar3 = (SeekBar) findViewById17;
                        int[] iArr = GamePrefs.detailBiases;
                        seekBar3.setMax(iArr.length - 1);
                        GamePrefs gamePrefs4 = this.prefs;
                        if (gamePrefs4 != null) {
                            // A negative result from T.i_2.b0 for the stored bias falls back to
                            // position 0, the first entry of detailBiases.
                            int indexOf = T.i_2.b0(iArr, gamePrefs4.getDetailBias());
                            if (indexOf < 0) {
                                indexOf = 0;
                            }
                            seekBar3.setProgress(indexOf);
                            // The label indexes the string array by the slider position, so that
                            // array needs at least detailBiases.length entries.
                            textView4.setText(getString(2131689618, new Object[]{stringArray[seekBar3.getProgress()]}));
                            seekBar3.setOnSeekBarChangeListener(new SettingsSeekListener(textView4, this, stringArray, 1));
                        } else {
                            f_2.g("prefs");
                            throw null;
                        }
                    }
                    View findViewById18 = findViewById(2131296397);
                    f_2.d(findViewById18, "findViewById(...)");
                    TextView textView5 = (TextView) findViewById18;
                    View findViewById19 = findViewById(2131296396);
                    f_2.d(findViewById19, "findViewById(...)");
                    SeekBar seekBar4 = (SeekBar) findViewById19;
                    // The slider spans the indices of fpsChoices. The label shows the list element
                    // at that index, not the index.
                    List list = GamePrefs.fpsChoices;
                    seekBar4.setMax(list.size() - 1);
                    GamePrefs gamePrefs5 = this.prefs;
                    if (gamePrefs5 != null) {
                        // List.indexOf matches by equals. A stored limit that is not in fpsChoices
                        // gives -1 and falls back to index 0.
                        int indexOf2 = list.indexOf(gamePrefs5.getFpsLimit());
                        if (indexOf2 < 0) {
                            indexOf2 = 0;
                        }
                        seekBar4.setProgress(indexOf2);
                        textView5.setText(getString(2131689658, new Object[]{list.get(seekBar4.getProgress())}));
                        seekBar4.setOnSeekBarChangeListener(new SettingsBarListener(textView5, this, 6));
                        String[] stringArray2 = getResources().getStringArray(2130903043);
                        f_2.d(stringArray2, "getStringArray(...)");
                        View findViewById20 = findViewById(2131296524);
                        f_2.d(findViewById20, "findViewById(...)");
                        TextView textView6 = (TextView) findViewById20;
                        View findViewById21 = findViewById(2131296523);
                        f_2.d(findViewById21, "findViewById(...)");
                        SeekBar seekBar5 = (SeekBar) findViewById21;
                        // Sharpening uses the string-array positions directly, so the stored int
                        // is the index into that array.
                        seekBar5.setMax(stringArray2.length - 1);
                        GamePrefs gamePrefs6 = this.prefs;
                        if (gamePrefs6 != null) {
                            // ProgressBar.setProgress keeps the value within 0 to max, so the
                            // getProgress() read on the next line gives a valid array index even
                            // if the stored int is out of range.
                            seekBar5.setProgress(gamePrefs6.getSharpening());
                            textView6.setText(getString(2131689845, new Object[]{stringArray2[seekBar5.getProgress()]}));
                            seekBar5.setOnSeekBarChangeListener(new SettingsSeekListener(textView6, this, stringArray2, 2));
                            View findViewById22 = findViewById(2131296503);
                            f_2.d(findViewById22, "findViewById(...)");
                            TextView textView7 = (TextView) findViewById22;
                            View findViewById23 = findViewById(2131296502);
                            f_2.d(findViewById23, "findViewById(...)");
                            SeekBar seekBar6 = (SeekBar) findViewById23;
                            // Eleven positions, 0 to 10, each worth 10 units of the stored value.
                            // The progress is a_2.D applied to getFov() / 10.
                            seekBar6.setMax(10);
                            GamePrefs gamePrefs7 = this.prefs;
                            if (gamePrefs7 != null) {
                                seekBar6.setProgress(a_2.D(gamePrefs7.getFov() / 10.0f));
                                int progress = seekBar6.getProgress();
                                // Position 0 has its own string. Any other position p shows p *
                                // 10, so position 7 reads as 70.
                                if (progress == 0) {
                                    str = getString(2131689818);
                                } else {
                                    str = getString(2131689816, new Object[]{Integer.valueOf(progress * 10)});
                                }
                                f_2.b(str);
                                textView7.setText(str);
                                seekBar6.setOnSeekBarChangeListener(new SettingsBarListener(textView7, this, 7));
                                GamePrefs gamePrefs8 = this.prefs;
                                if (gamePrefs8 != null) {
                                    // These three switches default to false, true and false when
                                    // their keys are missing. Each gets its own SettingsCallback
                                    // code: 12, 13 and 15.
                                    bindSwitch(2131296472, gamePrefs8.getPrefs().getBoolean("prewarmAllShaders", false), new SettingsCallback(this, 12));
                                    GamePrefs gamePrefs9 = this.prefs;
                                    if (gamePrefs9 != null) {
                                        bindSwitch(2131296318, gamePrefs9.getPrefs().getBoolean("asyncPipelines", true), new SettingsCallback(this, 13));
                                        GamePrefs gamePrefs10 = this.prefs;
                                        if (gamePrefs10 != null) {
                                            bindSwitch(2131296467, gamePrefs10.getPrefs().getBoolean("persistPipelineCache", false), new SettingsCallback(this, 15));
                                            // Bot count, bot skill and the bots-against-players
                                            // switch are bound only in debug builds.
                                            if (debug) {
                                                View findViewById24 = findViewById(2131296325);
                                                f_2.d(findViewById24, "findViewById(...)");
                                                TextView textView8 = (TextView) findViewById24;
                                                View findViewById25 = findViewById(2131296324);
                                                f_2.d(findViewById25, "findViewById(...)");
                                                SeekBar seekBar7 = (SeekBar) findViewById25;
                                                // GamePrefs.maxBotLimit is the top of the range.
                                                // formatBotCount gives position 0 its own text.
                                                seekBar7.setMax(GamePrefs.maxBotLimit);
                                                GamePrefs gamePrefs11 = this.prefs;
                                                if (gamePrefs11 != null) {
                                                    seekBar7.setProgress(gamePrefs11.getBotCount());
                                                    textView8.setText(formatBotCount(seekBar7.getProgress()));
                                                    seekBar7.setOnSeekBarChangeListener(new SettingsBarListener(textView8, this, 0));
                                                    String[] stringArray3 = getResources().getStringArray(2130903040);
                                                    f_2.d(stringArray3, "getStringArray(...)");
                                                    View findViewById26 = findViewById(2131296327);
                                                    f_2.d(findViewById26, "findViewById(...)");
                                                    TextView textView9 = (TextView) findViewById26;
                                                    View findViewById27 = findViewById(2131296326);
                                                    f_2.d(findViewById27, "findViewById(...)");
                                                    SeekBar seekBar8 = (SeekBar) findViewById27;
                                                    seekBar8.setMax(stringArray3.length - 1);
                                                    GamePrefs gamePrefs12 = this.prefs;
                                                    if (gamePrefs12 != null) {
                                                        seekBar8.setProgress(gamePrefs12.getBotSkill());
                                                        textView9.setText(getString(2131689511, new Object[]{stringArray3[seekBar8.getProgress()]}));
                                                        seekBar8.setOnSeekBarChangeListener(new SettingsSeekListener(textView9, this, stringArray3, 0));
                                                        GamePrefs gamePrefs13 = this.prefs;
                                                        if (gamePrefs13 != null) {
                                                            bindSwitch(2131296328, gamePrefs13.getPrefs().getBoolean("botsAgainstPlayers", false), new SettingsCallback(this, 16));
                                                        } else {
                                                            f_2.g("prefs");
                                                            throw null;
                                                        }
                                                    } else {
                                                        f_2.g("prefs");
                                                        throw null;
                                                    }
                                                } else {
                                                    f_2.g("prefs");
                                                    throw null;
                                                }
                                            }
                                            // The unlock row needs debug and either hasMatch or
                                            // playlist.
                                            if (debug) {
                                                if (GameDirectory.hasMatch || GameDirectory.playlist) {
                                                    findViewById(2131296564).setVisibility(0);
                                                    // With playlist set, the switch text is replaced
                                                    // before bindSwitch runs. This order matters because
                                                    // bindSwitch takes the current text as its label.
                                                    if (GameDirectory.playlist) {
                                                        ((SwitchCompat) findViewById(2131296562)).setText(2131689869);
                                                        ((TextView) findViewById(2131296563)).setText(2131689871);
                                                    }
                                                    GamePrefs gamePrefs14 = this.prefs;
                                                    if (gamePrefs14 != null) {
                                                        bindSwitch(2131296562, gamePrefs14.getPrefs().getBoolean("unlockAllItems", true), new SettingsCallback(this, 17));
                                                    } else {
                                                        f_2.g("prefs");
                                                        throw null;
                                                    }
                                                }
                                            }
                                            if (debug) {
                                                // Match options need debug and hasMatch. Each stored
                                                // int is passed on as the current value only when
                                                // T.i_2.U is true for it and its step array;
                                                // otherwise the default (800, 100 or 39) is used.
                                                if (GameDirectory.hasMatch) {
                                                    findViewById(2131296445).setVisibility(0);
                                                    ((Button) findViewById(2131296339)).setOnClickListener(new SettingsClickListener2(this, 4));
                                                    int[] iArr2 = GamePrefs.bitrateSteps;
                                                    GamePrefs gamePrefs15 = this.prefs;
                                                    if (gamePrefs15 != null) {
                                                        int i4 = gamePrefs15.getPrefs().getInt("matchGravity", 800);
                                                        // The same default, 800, is also passed as
                                                        // bindChoiceSlider's default, so setFormattedValue
                                                        // marks the label when the chosen step equals it.
                                                        bindChoiceSlider(2131296432, 2131296431, 2131689708, iArr2, 800, T.i_2.U(iArr2, i4) ? i4 : 800, new SettingsCallback(this, 18));
                                                        int[] iArr3 = GamePrefs.sensitivitySteps;
                                                        GamePrefs gamePrefs16 = this.prefs;
                                                        if (gamePrefs16 != null) {
                                                            int i5 = gamePrefs16.getPrefs().getInt("matchSpeed", 100);
                                                            bindChoiceSlider(2131296436, 2131296435, 2131689711, iArr3, 100, T.i_2.U(iArr3, i5) ? i5 : 100, new SettingsCallback(this, 19));
                                                            int[] iArr4 = GamePrefs.deadzoneSteps;
                                                            GamePrefs gamePrefs17 = this.prefs;
                                                            if (gamePrefs17 != null) {
                                                                int i6 = gamePrefs17.getPrefs().getInt("matchJump", 39);
                                                                bindChoiceSlider(2131296434, 2131296433, 2131689709, iArr4, 39, T.i_2.U(iArr4, i6) ? i6 : 39, new SettingsCallback(this, 9));
                                                                GamePrefs gamePrefs18 = this.prefs;
                                                                if (gamePrefs18 != null) {
                                                                    bindSwitch(2131296437, gamePrefs18.getPrefs().getBoolean("matchUnlimitedSprint", false), new SettingsCallback(this, 14));
                                                                    GamePrefs gamePrefs19 = this.prefs;
                                                                    if (gamePrefs19 != null) {
                                                                        bindSwitch(2131296430, gamePrefs19.getPrefs().getBoolean("matchFallDamage", true), new SettingsCallback(this, 23));
                                                                        GamePrefs gamePrefs20 = this.prefs;
                                                                        if (gamePrefs20 != null) {
                                                                            bindSwitch(2131296429, gamePrefs20.getPrefs().getBoolean("mapVote", false), new SettingsCallback(this, 24));
                                                                        } else {
                                                                            f_2.g("prefs");
                                                                            throw null;
                                                                        }
                                                                    } else {
                                                                        f_2.g("prefs");
                                                                        throw null;
                                                                    }
                                                                } else {
                                                                    f_2.g("prefs");
                                                                    throw null;
                                                                }
                                                            } else {
                                                                f_2.g("prefs");
                                                                throw null;
                                                            }
                                                        } else {
                                                            f_2.g("prefs");
                                                            throw null;
                                                        }
                                                    } else {
                                                        f_2.g("prefs");
                                                        throw null;
                                                    }
                                                }
                                            }
                                            // Positions 0 to 45 stand for values 65 to 110. The
                                            // stored field of view is offset by 65 on the way in,
                                            // and the label adds it back.
                                            View findViewById28 = findViewById(2131296394);
                                            f_2.d(findViewById28, "findViewById(...)");
                                            TextView textView10 = (TextView) findViewById28;
                                            View findViewById29 = findViewById(2131296395);
                                            f_2.d(findViewById29, "findViewById(...)");
                                            SeekBar seekBar9 = (SeekBar) findViewById29;
                                            seekBar9.setMax(45);
                                            GamePrefs gamePrefs21 = this.prefs;
                                            if (gamePrefs21 != null) {
                                                // A stored value of 90 gives position 90 - 65 = 25
                                                // after a_2.k with bounds 0 and 45, and the label
                                                // shows 25 + 65 = 90.
                                                seekBar9.setProgress(a_2.k(gamePrefs21.getFieldOfView() - 65, 0, 45));
                                                textView10.setText(getString(2131689656, new Object[]{Integer.valueOf(seekBar9.getProgress() + 65)}));
                                                seekBar9.setOnSeekBarChangeListener(new SettingsBarListener(textView10, this, 1));
                                                GamePrefs gamePrefs22 = this.prefs;
                                                if (gamePrefs22 != null) {
                                                    bindSwitch(2131296517, gamePrefs22.getPrefs().getBoolean("showStats", true), new SettingsCallback(this, 26));
                                                    GamePrefs gamePrefs23 = this.prefs;
                                                    if (gamePrefs23 != null) {
                                                        bindSwitch(2131296390, gamePrefs23.getPrefs().getBoolean("fillScreen", false), new SettingsCallback(this, 27));
                                                        View findViewById30 = findViewById(2131296551);
                                                        f_2.d(findViewById30, "findViewById(...)");
                                                        TextView textView11 = (TextView) findViewById30;
                                                        View findViewById31 = findViewById(2131296550);
                                                        f_2.d(findViewById31, "findViewById(...)");
                                                        SeekBar seekBar10 = (SeekBar) findViewById31;
                                                        seekBar10.setMax(15);
                                                        GamePrefs gamePrefs24 = this.prefs;
                                                        if (gamePrefs24 != null) {
                                                            // A stored budget of 0 or less goes straight to
                                                            // position 0. A positive one is integer-divided by
                                                            // 128 and passed through a_2.k with 1 and 15, so 384
                                                            // gives 3 and 200 gives 1, and a positive budget
                                                            // never lands on position 0.
                                                            seekBar10.setProgress(gamePrefs24.getPrefs().getInt("textureBudgetMB", 0) <= 0 ? 0 : a_2.k(gamePrefs24.getPrefs().getInt("textureBudgetMB", 0) / 128, 1, 15));
                                                            textView11.setText(formatTextureBudget(seekBar10.getProgress()));
                                                            seekBar10.setOnSeekBarChangeListener(new SettingsBarListener(textView11, this, 2));
                                                            GamePrefs gamePrefs25 = this.prefs;
                                                            if (gamePrefs25 != null) {
                                                                bindSwitch(2131296319, gamePrefs25.getPrefs().getBoolean("audio", true), new SettingsCallback(this, 28));
                                                                GamePrefs gamePrefs26 = this.prefs;
                                                                if (gamePrefs26 != null) {
                                                                    // Touch controls and gamepad write through
                                                                    // PrefBooleanSetter codes 1 and 0 instead of
                                                                    // SettingsCallback. Both default to true.
                                                                    bindSwitch(2131296559, gamePrefs26.getPrefs().getBoolean("touchControls", true), new PrefBooleanSetter(this, 1));
                                                                    GamePrefs gamePrefs27 = this.prefs;
                                                                    if (gamePrefs27 != null) {
                                                                        bindSwitch(2131296399, gamePrefs27.getPrefs().getBoolean("gamepad", true), new PrefBooleanSetter(this, 0));
                                                                        GamePrefs gamePrefs28 = this.prefs;
                                                                        if (gamePrefs28 != null) {
                                                                            bindSwitch(2131296416, gamePrefs28.getPrefs().getBoolean("lanAccept", false), new SettingsCallback(this, 0));
                                                                            View findViewById32 = findViewById(2131296417);
                                                                            f_2.d(findViewById32, "findViewById(...)");
                                                                            EditText editText = (EditText) findViewById32;
                                                                            GamePrefs gamePrefs29 = this.prefs;
                                                                            if (gamePrefs29 != null) {
                                                                                // SharedPreferences.getString can return null, so
                                                                                // null is replaced by the empty string before
                                                                                // setText.
                                                                                String string = gamePrefs29.getPrefs().getString("lanIface", "");
                                                                                if (string != null) {
                                                                                    str = string;
                                                                                } else {
                                                                                    str = "";
                                                                                }
                                                                                editText.setText(str);
                                                                                editText.addTextChangedListener(new SettingsTextListener(this, 0));
                                                                                View findViewById33 = findViewById(2131296471);
                                                                                f_2.d(findViewById33, "findViewById(...)");
                                                                                EditText editText2 = (EditText) findViewById33;
                                                                                GamePrefs gamePrefs30 = this.prefs;
                                                                                if (gamePrefs30 != null) {
                                                                                    // The field holds the stored player name. The hint
                                                                                    // comes from gamePrefs.defaultPlayerName, so an
                                                                                    // empty field still shows that value.
                                                                                    editText2.setText(gamePrefs30.getPlayerName());
                                                                                    GamePrefs gamePrefs31 = this.prefs;
                                                                                    if (gamePrefs31 != null) {
                                                                                        editText2.setHint((String) gamePrefs31.defaultPlayerName.a());
                                                                                        editText2.addTextChangedListener(new SettingsTextListener(this, 1));
                                                                                        // The network section is revealed only when
                                                                                        // GameDirectory.MULTIPLAYER is enabled. The radio
                                                                                        // group, relay field and hasMatch rows are all bound
                                                                                        // inside this block.
                                                                                        if (GameDirectory.MULTIPLAYER.isEnabled()) {
                                                                                            findViewById(2131296448).setVisibility(0);
                                                                                            // Maps each stored mode string (online, lan, off) to
                                                                                            // its radio button id. NetworkModeListener gets the
                                                                                            // same map to turn a checked id back into a mode.
                                                                                            Map mapOf = u_2.V(new S.a_2[]{new S.a_2("online", Integer.valueOf(2131296450)), new S.a_2("lan", Integer.valueOf(2131296446)), new S.a_2("off", Integer.valueOf(2131296449))});
                                                                                            View findViewById34 = findViewById(2131296447);
                                                                                            f_2.d(findViewById34, "findViewById(...)");
                                                                                            RadioGroup radioGroup = (RadioGroup) findViewById34;
                                                                                            GamePrefs gamePrefs32 = this.prefs;
                                                                                            if (gamePrefs32 != null) {
                                                                                                // The radio button to check comes from u_2.T on the
                                                                                                // map and the stored network mode.
                                                                                                radioGroup.check(((Number) u_2.T(mapOf, gamePrefs32.getNetworkMode())).intValue());
                                                                                                radioGroup.setOnCheckedChangeListener(new NetworkModeListener(mapOf, this));
                                                                                                View findViewById35 = findViewById(2131296478);
                                                                                                f_2.d(findViewById35, "findViewById(...)");
                                                                                                EditText editText3 = (EditText) findViewById35;
                                                                                                GamePrefs gamePrefs33 = this.prefs;
                                                                                                if (gamePrefs33 != null) {
                                                                                                    // A missing or null relay value is replaced by the
                                                                                                    // same fixed default string in both places.
                                                                                                    String string2 = gamePrefs33.getPrefs().getString("relayAddress", "relay.example:3074");
                                                                                                    if (string2 != null) {
                                                                                                        str = string2;
                                                                                                    } else {
                                                                                                        str = "relay.example:3074";
                                                                                                    }
                                                                                                    editText3.setText(str);
                                                                                                    editText3.addTextChangedListener(new SettingsTextListener(this, 2));
                                                                                                    // Sign-in and the voice rows need hasMatch as well
                                                                                                    // as multiplayer. Their containers are made visible
                                                                                                    // before their switches are bound.
                                                                                                    if (GameDirectory.hasMatch) {
                                                                                                        findViewById(2131296423).setVisibility(0);
                                                                                                        GamePrefs gamePrefs34 = this.prefs;
                                                                                                        if (gamePrefs34 != null) {
                                                                                                            bindSwitch(2131296422, gamePrefs34.getPrefs().getBoolean("liveSignIn", false), new SettingsCallback(this, 2));
                                                                                                            findViewById(2131296575).setVisibility(0);
                                                                                                            GamePrefs gamePrefs35 = this.prefs;
                                                                                                            if (gamePrefs35 != null) {
                                                                                                                // Voice chat only shows as on while the microphone permission is granted.
                                                                                                                boolean z = gamePrefs35.getPrefs().getBoolean("voiceChat", false) && checkSelfPermission("android.permission.RECORD_AUDIO") == 0;
                                                                                                                // Voice chat uses code 3 and push-to-talk code 4.
                                                                                                                // Push-to-talk defaults to true and does not depend
                                                                                                                // on the permission check.
                                                                                                                bindSwitch(2131296574, z, new SettingsCallback(this, 3));
                                                                                                                GamePrefs gamePrefs36 = this.prefs;
                                                                                                                if (gamePrefs36 != null) {
                                                                                                                    bindSwitch(2131296576, gamePrefs36.getPrefs().getBoolean("voicePushToTalk", true), new SettingsCallback(this, 4));
                                                                                                                } else {
                                                                                                                    f_2.g("prefs");
                                                                                                                    throw null;
                                                                                                                }
                                                                                                            } else {
                                                                                                                f_2.g("prefs");
                                                                                                                throw null;
                                                                                                            }
                                                                                                        } else {
                                                                                                            f_2.g("prefs");
                                                                                                            throw null;
                                                                                                        }
                                                                                                    }
                                                                                                } else {
                                                                                                    f_2.g("prefs");
                                                                                                    throw null;
                                                                                                }
                                                                                            } else {
                                                                                                f_2.g("prefs");
                                                                                                throw null;
                                                                                            }
                                                                                        }
                                                                                        GamePrefs gamePrefs37 = this.prefs;
                                                                                        if (gamePrefs37 != null) {
                                                                                            bindSwitch(2131296568, gamePrefs37.getPrefs().getBoolean("vibration", true), new SettingsCallback(this, 5));
                                                                                            GamePrefs gamePrefs38 = this.prefs;
                                                                                            if (gamePrefs38 != null) {
                                                                                                bindSwitch(2131296414, gamePrefs38.getPrefs().getBoolean("lookInvert", false), new SettingsCallback(this, 6));
                                                                                                GamePrefs gamePrefs39 = this.prefs;
                                                                                                if (gamePrefs39 != null) {
                                                                                                    // Horizontal and vertical look sensitivity share
                                                                                                    // bindFloatSlider. Each takes a stored float
                                                                                                    // (default 1.0) and two callbacks: one that makes
                                                                                                    // the label text and one that the seek listener
                                                                                                    // receives.
                                                                                                    bindFloatSlider(2131296425, 2131296426, gamePrefs39.getPrefs().getFloat("lookX", 1.0f), new SettingsCallback(this, 7), new SettingsCallback(this, 8));
                                                                                                    GamePrefs gamePrefs40 = this.prefs;
                                                                                                    if (gamePrefs40 != null) {
                                                                                                        bindFloatSlider(2131296427, 2131296428, gamePrefs40.getPrefs().getFloat("lookY", 1.0f), new SettingsCallback(this, 10), new SettingsCallback(this, 11));
                                                                                                        View findViewById36 = findViewById(2131296509);
                                                                                                        f_2.d(findViewById36, "findViewById(...)");
                                                                                                        TextView textView12 = (TextView) findViewById36;
                                                                                                        View findViewById37 = findViewById(2131296508);
                                                                                                        f_2.d(findViewById37, "findViewById(...)");
                                                                                                        SeekBar seekBar11 = (SeekBar) findViewById37;
                                                                                                        seekBar11.setMax(90);
                                                                                                        GamePrefs gamePrefs41 = this.prefs;
                                                                                                        if (gamePrefs41 != null) {
                                                                                                            // A stored smoothing of 0.35 gives 35 after a_2.D on
                                                                                                            // 0.35 * 100, bounded with 0 and 90. The label
                                                                                                            // prints the position directly.
                                                                                                            seekBar11.setProgress(a_2.k(a_2.D(gamePrefs41.getPrefs().getFloat("lookSmoothing", 0.35f) * 100.0f), 0, 90));
                                                                                                            textView12.setText(getString(2131689823, new Object[]{Integer.valueOf(seekBar11.getProgress())}));
                                                                                                            seekBar11.setOnSeekBarChangeListener(new SettingsBarListener(textView12, this, 5));
                                                                                                            // The disc label is filled here as well as in
                                                                                                            // onResume, which follows onCreate in the activity
                                                                                                            // lifecycle.
                                                                                                            updateDiscLabel();
                                                                                                            ((Button) findViewById(2131296342)).setOnClickListener(new SettingsClickListener2(this, 0));
                                                                                                            ((Button) findViewById(2131296393)).setOnClickListener(new SettingsClickListener2(this, 1));
                                                                                                            // The export row and its button are revealed only
                                                                                                            // when XexExporter.isStandalone is set.
                                                                                                            if (XexExporter.isStandalone) {
                                                                                                                findViewById(2131296332).setVisibility(0);
                                                                                                                View findViewById38 = findViewById(2131296331);
                                                                                                                f_2.d(findViewById38, "findViewById(...)");
                                                                                                                Button button2 = (Button) findViewById38;
                                                                                                                button2.setVisibility(0);
                                                                                                                button2.setOnClickListener(new SettingsClickListener2(this, 2));
                                                                                                            }
                                                                                                            View findViewById39 = findViewById(2131296520);
                                                                                                            f_2.d(findViewById39, "findViewById(...)");
                                                                                                            TextView textView13 = (TextView) findViewById39;
                                                                                                            // The status text gets its placeholder and
                                                                                                            // background refresh before the two
                                                                                                            // ClearCacheListener buttons are wired. Those
                                                                                                            // buttons are built with the same two objects in
                                                                                                            // opposite orders, which selects two different
                                                                                                            // constructors.
                                                                                                            refreshStatus(textView13);
                                                                                                            ((Button) findViewById(2131296348)).setOnClickListener(new ClearCacheListener(this, textView13));
                                                                                                            ((Button) findViewById(2131296347)).setOnClickListener(new ClearCacheListener(textView13, this));
                                                                                                            ((Button) findViewById(2131296413)).setOnClickListener(new SettingsClickListener2(this, 3));
                                                                                                            // The normal end of onCreate. Every tail below it
                                                                                                            // belongs to one of the nested prefs null checks
                                                                                                            // above.
                                                                                                            return;
                                                                                                        }
                                                                                                        // This tail and those that follow are reached only
                                                                                                        // when the matching check found prefs null. Each
                                                                                                        // ends the method in an exception instead of
                                                                                                        // returning.
                                                                                                        f_2.g("prefs");
                                                                                                        throw null;
                                                                                                    }
                                                                                                    f_2.g("prefs");
                                                                                                    throw null;
                                                                                                }
                                                                                                f_2.g("prefs");
                                                                                                throw null;
                                                                                            }
                                                                                            f_2.g("prefs");
                                                                                            throw null;
                                                                                        }
                                                                                        f_2.g("prefs");
                                                                                        throw null;
                                                                                    }
                                                                                    f_2.g("prefs");
                                                                                    throw null;
                                                                                }
                                                                                f_2.g("prefs");
                                                                                throw null;
                                                                            }
                                                                            f_2.g("prefs");
                                                                            throw null;
                                                                        }
                                                                        f_2.g("prefs");
                                                                        throw null;
                                                                    }
                                                                    f_2.g("prefs");
                                                                    throw null;
                                                                }
                                                                f_2.g("prefs");
                                                                throw null;
                                                            }
                                                            f_2.g("prefs");
                                                            throw null;
                                                        }
                                                        f_2.g("prefs");
                                                        throw null;
                                                    }
                                                    f_2.g("prefs");
                                                    throw null;
                                                }
                                                f_2.g("prefs");
                                                throw null;
                                            }
                                            f_2.g("prefs");
                                            throw null;
                                        }
                                        f_2.g("prefs");
                                        throw null;
                                    }
                                    f_2.g("prefs");
                                    throw null;
                                }
                                f_2.g("prefs");
                                throw null;
                            }
                            f_2.g("prefs");
                            throw null;
                        }
                        f_2.g("prefs");
                        throw null;
                    }
                    f_2.g("prefs");
                    throw null;
                }
                f_2.g("prefs");
                throw null;
            }
            f_2.g("prefs");
            throw null;
        }
        f_2.g("prefs");
        throw null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Running the disc label update on every resume means changes to the disc or game
        // directory settings are shown when the screen comes back.
        updateDiscLabel();
    }

    public final String formatBotCount(int i) {
        // Zero bots has its own string. Any other count n is formatted into a second resource, so
        // 4 gives that resource with 4.
        if (i == 0) {
            String string = getString(2131689510);
            f_2.d(string, "getString(...)");
            return string;
        }
        String string2 = getString(2131689508, new Object[]{Integer.valueOf(i)});
        f_2.d(string2, "getString(...)");
        return string2;
    }

    public final void bindChoiceSlider(int i, int i2, int i3, int[] iArr, int i4, int i5, d0.l_2 valueCallback) {
        View findViewById = findViewById(i);
        f_2.d(findViewById, "findViewById(...)");
        TextView textView = (TextView) findViewById;
        View findViewById2 = findViewById(i2);
        f_2.d(findViewById2, "findViewById(...)");
        SeekBar seekBar = (SeekBar) findViewById2;
        // The slider spans the indices of the step array, and the label shows the array value at
        // the chosen index.
        seekBar.setMax(iArr.length - 1);
        // A negative result from T.i_2.b0 puts the slider at position 0, so the label shows the
        // first step.
        int indexOf = T.i_2.b0(iArr, i5);
        seekBar.setProgress(indexOf >= 0 ? indexOf : 0);
        // The label shows iArr at the position, and setFormattedValue marks it when that value
        // equals the default i4.
        setFormattedValue(this, i3, textView, i4, iArr[seekBar.getProgress()]);
        // The listener gets the array, the callback, the format resource, the label view and the
        // default, so it can map a position back to a value and relabel the same way.
        seekBar.setOnSeekBarChangeListener(new SettingsChoiceListener(iArr, valueCallback, this, i3, textView, i4));
    }

    public final void runWithProgress(d0.a_2 copyCallback) {
        // An h_2 is built from f.g with two string resources, and m on its b field is set to
        // false. The h_2 is then passed on with the callback.
        f.g builder = new f.g(this);
        builder.f(2131689542);
        builder.b(2131689549);
        ((c) builder.b).m = false;
        h_2 h = builder.g();
        // The callback runs inside UiUpdateTask on a new thread, together with this activity and
        // the h_2, so the calling thread does not wait for it.
        new Thread(new UiUpdateTask(copyCallback, this, h, 3)).start();
    }

    public final void refreshStatus(TextView textView) {
        // The placeholder text is shown at once. TaskRunnable code 8 then runs with the same text
        // view on a new thread, so the caller returns before that work finishes.
        textView.setText(getString(2131689839));
        new Thread(new TaskRunnable(this, 8, textView)).start();
    }

    public final void selectTab(int i) {
        // ArrayList.get throws if i is outside tabButtons. TaskRunnable code 7 is posted to the
        // container view, so it runs later on the UI thread, not during this call.
        View findViewById = findViewById(2131296532);
        ArrayList arrayList = this.tabButtons;
        Button button = (Button) arrayList.get(i);
        findViewById.post(new TaskRunnable(button, 7, findViewById));
        int i2 = 0;
        // Visibility 0 is View.VISIBLE and 8 is View.GONE. Only the panel at index i is shown, and
        // the rest are removed from layout.
        for (Object next : this.tabPanels) {
            int i3 = i2 + 1;
            int i4 = 8;
            if (i2 >= 0) {
                View view = (View) next;
                if (i2 == i) {
                    i4 = 0;
                }
                view.setVisibility(i4);
                i2 = i3;
            } else {
                T.k_2.X();
                throw null;
            }
        }
        int i5 = 0;
        // The selected button gets a drawable background and one text colour. The others get
        // background colour 0 (fully transparent) and a second text colour, so exactly one button
        // looks active.
        for (Object next2 : arrayList) {
            int i6 = i5 + 1;
            if (i5 >= 0) {
                Button button2 = (Button) next2;
                if (i5 == i) {
                    button2.setBackgroundResource(2131230804);
                    button2.setTextColor(-15461353);
                } else {
                    button2.setBackgroundColor(0);
                    button2.setTextColor(-1512723);
                }
                i5 = i6;
            } else {
                T.k_2.X();
                throw null;
            }
        }
    }

    public final ArrayList findCacheFiles() {
        // getExternalFilesDir returns null when shared storage is not available, so internal
        // storage is used as the base instead.
        File externalFilesDir = getExternalFilesDir((String) null);
        File file = externalFilesDir;
        if (externalFilesDir == null) {
            file = getFilesDir();
            f_2.d(file, "getFilesDir(...)");
        }
        ArrayList allModes = GameDirectory.allModes;
        ArrayList<File> arrayList = new ArrayList<>();
        Iterator it = allModes.iterator();
        while (it.hasNext()) {
            GameDirectory gameDirectory = (GameDirectory) it.next();
            String formatName = AppUtils.formatName("pipeline", gameDirectory.getName(), ".cache");
            // Three candidate files are built for each mode: one shader cache file in the base
            // directory, one in internal storage, and one pipeline file in internal storage. They
            // are created as File objects only, so they may not exist on disk.
            Collection asList = T.k_2.V(new File[]{new File(file, AppUtils.formatName("shader_cache", gameDirectory.getName(), ".bin")), new File(getFilesDir(), AppUtils.formatName("shader_cache", gameDirectory.getName(), ".bin")), new File(getFilesDir(), formatName)});
            // File.listFiles returns null on an I/O error or when the path is not a directory, and
            // that case becomes an empty array.
            File[] listFiles = getFilesDir().listFiles(new PrefixFileFilter(formatName));
            if (listFiles == null) {
                listFiles = new File[0];
            }
            ArrayList arrayList2 = new ArrayList(asList.size() + listFiles.length);
            arrayList2.addAll(asList);
            arrayList2.addAll(T.i_2.T(listFiles));
            arrayList.addAll(arrayList2);
        }
        // The list may repeat paths. When the base falls back to internal storage, the first two
        // candidates match, and the pipeline file can also come back from the listing.
        return arrayList;
    }

    public final void updateDiscLabel() {
        View findViewById = findViewById(2131296466);
        f_2.d(findViewById, "findViewById(...)");
        TextView textView = (TextView) findViewById;
        GamePrefs gamePrefs = this.prefs;
        String str = null;
        if (gamePrefs != null) {
            // A null disc image string is treated as empty.
            String string = gamePrefs.getPrefs().getString("discImage", "");
            if (string == null) {
                string = "";
            }
            GamePrefs gamePrefs2 = this.prefs;
            if (gamePrefs2 != null) {
                String gameDirectory = gamePrefs2.getGameDirectory();
                String str2 = gameDirectory;
                // Three cases: no game directory gives one message, a directory with no disc image
                // gives a second message with the directory, and both present gives a third with
                // BuildState.describe of the disc and the directory.
                if (str2.length() == 0) {
                    str = getString(2131689763);
                } else if (string.length() == 0) {
                    str = getString(2131689761, str2);
                } else {
                    str = getString(2131689762, BuildState.describe(this, string), str2);
                }
                textView.setText(str);
                return;
            }
            f_2.g("prefs");
            throw null;
        }
        f_2.g("prefs");
        throw null;
    }

    // Slider in steps of 0.1 covering 0.2 to 4.0.
    public final void bindFloatSlider(int i, int i2, float f, d0.l_2 valueCallback, d0.l_2 valueCallback2) {
        View findViewById = findViewById(i2);
        f_2.d(findViewById, "findViewById(...)");
        TextView textView = (TextView) findViewById;
        View findViewById2 = findViewById(i);
        f_2.d(findViewById2, "findViewById(...)");
        SeekBar seekBar = (SeekBar) findViewById2;
        // A stored 1.0 gives (1.0 - 0.2) * 10 = 8 after a_2.D and a_2.k with bounds 0 and 38.
        // Position 38 stands for 4.0.
        seekBar.setMax(38);
        seekBar.setProgress(a_2.k(a_2.D((f - 0.2f) * 10.0f), 0, 38));
        // The label is whatever valueCallback.c returns for the exact stored float, not the
        // rounded slider value.
        textView.setText((CharSequence) valueCallback.c(Float.valueOf(f)));
        // The seek listener gets both callbacks, so it can relabel through the first and store
        // through the second.
        seekBar.setOnSeekBarChangeListener(new SettingsSeekListener(textView, valueCallback, valueCallback2, 3));
    }
}
