/*
 * Edits numbered tweet-search settings kept through greenDAO, one SearchSetting row per slot, with
 * the row Id equal to the spinner position. Start-up reads the last slot from MyPreferenceManager,
 * builds the spinner labels and fills the form from that slot's row or from defaults. Choosing
 * another slot reloads the form and stores the new number. Slot 0 is the off entry: it shows the
 * defaults with every control disabled. Saving turns the form into a new SearchSetting, replaces
 * the selected slot's row and rebuilds the labels. Both NG word buttons open NGWordSettingActivity
 * with a slot number as an extra.
 */
package net.obsario.torastwitterreader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import greendao.SearchSetting;
import greendao.SearchSettingDao;

import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.utils.MyPreferenceManager;

/**
 * Views are looked up again with findViewById wherever they are needed, so every id used here must
 * exist in the activity_searchsetting layout.
 */
public class SearchSettingActivity extends AppCompatActivity {

    /**
     * Slot currently on screen, kept equal to the spinner position and to the number stored by
     * MyPreferenceManager; 0 means the off entry. The per-slot NG word button and setSpinnerItems
     * both read it, so it must be up to date before either runs.
     */
    private int mSettingNumber;
    /**
     * Shows one label per slot; its position is used as the SearchSetting Id both when loading
     * and, through getSelectedItemId, when saving.
     */
    private AppCompatSpinner mSpinner;

    /**
     * Order matters here: mSpinner and mSettingNumber are assigned before setSpinnerItems, because
     * that method sets the adapter and restores the selection from mSettingNumber. The form is
     * filled for the stored slot before the spinner listener is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchsetting);

        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.setting_subtitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 戻るボタン
        }

        // Opens the NG word editor for the list shared by all slots; this button is also switched
        // off with the other controls while slot 0 is selected.
        Button button = (Button) findViewById(R.id.btn_setcommonngword);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), NGWordSettingActivity.class);
                // The common NG word list is slot 0, passed under the same setting-number key
                // that the per-setting button below uses.
                intent.putExtra(getString(R.string.kw_settingnumber),0);
                startActivity(intent);
            }
        });

        // The free-form language field stays disabled unless the direct-language radio button is
        // checked; the radio listener below and loadSettings switch it on.
        final EditText edit_lang_direct = (EditText) findViewById(R.id.edit_lang_direct);
        edit_lang_direct.setEnabled(false);

        mSpinner = (AppCompatSpinner) findViewById(R.id.spinner);

        mSettingNumber = MyPreferenceManager.getSettingNumber(getApplicationContext());
        setSpinnerItems();
        loadSettings(mSettingNumber);
        // A stored slot of 0 means settings are off. The form keeps what loadSettings put there
        // (row 0 if one exists, otherwise the defaults) but accepts no edits.
        if (mSettingNumber==0) setEnabledSettingViews(false);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 never reads the database: it resets the form to defaults and locks
                // it. Because locking also disables the save button, no row 0 is written from this
                // screen.
                if (position==0) {
                    setDefaultSettings();
                    setEnabledSettingViews(false);
                } else {
                    setEnabledSettingViews(true);
                    // loadSettings falls back to the defaults when the slot has no stored row yet,
                    // so an unsaved slot opens with the same values as slot 0 but editable.
                    loadSettings(position);
                }
                mSettingNumber = position;
                // Written on every selection so that the next visit opens on the same slot.
                MyPreferenceManager.setSettingNumber(getApplicationContext(), position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final EditText editFilename = (EditText) findViewById(R.id.edit_filename);
        editFilename.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled. It hides the soft keyboard and
                // returns true, so the key is consumed and no line break reaches the field; other
                // keys fall through to normal handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    }
                }
                return false;
            }
        });
        // Pointing next-focus-down at the field itself keeps focus here instead of moving on to
        // another view.
        editFilename.setNextFocusDownId(R.id.edit_filename);

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RadioGroup_lang);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps the free-form language field usable only while the direct-language option
                // is chosen. Because RadioGroup.check also fires this listener, later calls to
                // loadSettings and setDefaultSettings update the field's state through it as well.
                if (checkedId==R.id.RadioButton_lang_direct) findViewById(R.id.edit_lang_direct).setEnabled(true);
                else findViewById(R.id.edit_lang_direct).setEnabled(false);
                // Asks the window to keep the soft keyboard hidden after the selection changes, so
                // tapping a language option does not bring the keyboard up.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        // Same Enter handling as the file name field: the keyboard is hidden and the key is
        // consumed.
        edit_lang_direct.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    }
                }
                return false;
            }
        });
        edit_lang_direct.setNextFocusDownId(R.id.edit_lang_direct);

        Button btnNGWord = (Button) findViewById(R.id.btn_setngword);
        btnNGWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), NGWordSettingActivity.class);
                // Opens the NG word editor for the slot on screen. mSettingNumber is passed, so it
                // must already match the spinner position.
                intent.putExtra(getString(R.string.kw_settingnumber),mSettingNumber);
                startActivity(intent);
            }
        });

        Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is written first and the spinner rebuilt afterwards, so a file name just
                // entered for this slot appears in its label at once. setSpinnerItems restores the
                // selection from mSettingNumber.
                saveSettings();
                showToast(getString(R.string.setting_msg_save));
                setSpinnerItems();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ret = true;
        switch (id) {
            // The toolbar's up arrow closes this screen and returns true to mark the item handled;
            // any other item goes to the superclass.
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }

    /**
     * Fills every control from the SearchSetting row whose Id equals position. Stored strings are
     * matched against the same string resources that saveSettings writes, so the two methods must
     * stay in step. A language equal to none of the five preset values is taken as a free-form
     * code and shown in the direct field. For result type and for the link, picture and video
     * filters, an unmatched value leaves the group as it was.
     */
    private void loadSettings(int position) {
        final List<SearchSetting> listSearchSetting;
        listSearchSetting = getSearchSettingDao(getApplicationContext())
                .queryBuilder().where(SearchSettingDao.Properties.Id.eq(position)).list();
        // Only the first row of the query is used; an empty list means the slot was never saved.
        if (listSearchSetting.size()>0) {
            // あるなら読み込む
            final SearchSetting ss = listSearchSetting.get(0);

            EditText edit_lang_direct;
            edit_lang_direct = (EditText) findViewById(R.id.edit_lang_direct);
            // Disabled first so the field is off for every preset language; only the
            // custom-language branch below switches it back on.
            edit_lang_direct.setEnabled(false);

            ((EditText) findViewById(R.id.edit_filename)).setText("");
            ((EditText) findViewById(R.id.edit_filename)).setText(ss.getFilename());

            // 言語
            if (ss.getLanguage().equals(getString(R.string.language_nothing))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_lang)).check(R.id.RadioButton_lang_nothing);
            } else if (ss.getLanguage().equals(getString(R.string.language_ja))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_lang)).check(R.id.RadioButton_lang_ja);
            } else if (ss.getLanguage().equals(getString(R.string.language_en))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_lang)).check(R.id.RadioButton_lang_en);
            } else if (ss.getLanguage().equals(getString(R.string.language_fr))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_lang)).check(R.id.RadioButton_lang_fr);
            } else if (ss.getLanguage().equals(getString(R.string.language_sp))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_lang)).check(R.id.RadioButton_lang_sp);
            } else {
                ((RadioGroup) findViewById(R.id.RadioGroup_lang)).check(R.id.RadioButton_lang_direct);
                ((EditText) findViewById(R.id.edit_lang_direct)).setEnabled(true);
                ((EditText) findViewById(R.id.edit_lang_direct)).setText(ss.getLanguage());
            }

            // 検索の種類
            if (ss.getResulttype().equals(getString(R.string.resulttype_recent))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_ResultType)).check(R.id.RadioButton_resulttype_recent);
            } else if (ss.getResulttype().equals(getString(R.string.resulttype_popular))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_ResultType)).check(R.id.RadioButton_resulttype_popular);
            } else if (ss.getResulttype().equals(getString(R.string.resulttype_mixed))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_ResultType)).check(R.id.RadioButton_resulttype_mixed);
            }

            // 除外条件
            ((CheckBox) findViewById(R.id.chk_excluderetweets)).setChecked(ss.getExcluderetweets());
            // Link, picture and video filters share one three-way pattern (no setting, only,
            // exclude), each compared against its own string resources.
            if (ss.getTweetcontaininglinks().equals(getString(R.string.withlinks_nosetting))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_WithLink)).check(R.id.RadioButton_WithLink_Nosetting);
            } else if (ss.getTweetcontaininglinks().equals(getString(R.string.withlinks_only))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_WithLink)).check(R.id.RadioButton_WithLink_only);
            } else if (ss.getTweetcontaininglinks().equals(getString(R.string.withlinks_exclude))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_WithLink)).check(R.id.RadioButton_WithLink_exclude);
            }
            if (ss.getTweetcontainingpictures().equals(getString(R.string.withpictures_nosetting))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_WithPicture)).check(R.id.RadioButton_WithPicture_Nosetting);
            } else if (ss.getTweetcontainingpictures().equals(getString(R.string.withpictures_only))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_WithPicture)).check(R.id.RadioButton_WithPicture_only);
            } else if (ss.getTweetcontainingpictures().equals(getString(R.string.withpictures_exclude))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_WithPicture)).check(R.id.RadioButton_WithPicture_exclude);
            }
            if (ss.getTweetcontainingvideos().equals(getString(R.string.withvideos_nosetting))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_WithVideo)).check(R.id.RadioButton_WithVideo_Nosetting);
            } else if (ss.getTweetcontainingvideos().equals(getString(R.string.withvideos_only))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_WithVideo)).check(R.id.RadioButton_WithVideo_only);
            } else if (ss.getTweetcontainingvideos().equals(getString(R.string.withvideos_exclude))) {
                ((RadioGroup) findViewById(R.id.RadioGroup_WithVideo)).check(R.id.RadioButton_WithVideo_exclude);
            }

            // 追加条件
            ((CheckBox) findViewById(R.id.chk_exactmatch)).setChecked(ss.getExactmatch());
            ((CheckBox) findViewById(R.id.chk_orsearch)).setChecked(ss.getOrsearch());
            ((CheckBox) findViewById(R.id.chk_positive)).setChecked(ss.getTweettypepositive());
            ((CheckBox) findViewById(R.id.chk_negative)).setChecked(ss.getTweettypenegative());
            ((CheckBox) findViewById(R.id.chk_question)).setChecked(ss.getTweettypequestion());

        } else {
            // 無いならデフォルト設定をセット
            setDefaultSettings();
        }
    }

    /**
     * Builds a fresh SearchSetting from the current state of the views, not from the loaded row.
     * Every value comes from the form, and fields whose views give nothing to store stay unset.
     */
    private void saveSettings() {

        final SearchSetting ss = new SearchSetting();

        // With an ArrayAdapter the item id equals the position, so the row's Id is the slot
        // number. insertOrReplace at the end then overwrites that slot's earlier row; for example,
        // saving while setting2 is selected replaces row 2.
        ss.setId(mSpinner.getSelectedItemId());
        // An empty file name is not stored and the field stays null; setSpinnerItems then labels
        // the slot with its number alone.
        if (((EditText) findViewById(R.id.edit_filename)).getText().length()>0)
            ss.setFilename(((EditText) findViewById(R.id.edit_filename)).getText().toString());

        // 言語
        if (((RadioGroup) findViewById(R.id.RadioGroup_lang)).getCheckedRadioButtonId()==R.id.RadioButton_lang_nothing) {
            ss.setLanguage(getString(R.string.language_nothing));
        } else if (((RadioGroup) findViewById(R.id.RadioGroup_lang)).getCheckedRadioButtonId()==R.id.RadioButton_lang_ja) {
            ss.setLanguage(getString(R.string.language_ja));
        } else if (((RadioGroup) findViewById(R.id.RadioGroup_lang)).getCheckedRadioButtonId()==R.id.RadioButton_lang_en) {
            ss.setLanguage(getString(R.string.language_en));
        } else if (((RadioGroup) findViewById(R.id.RadioGroup_lang)).getCheckedRadioButtonId()==R.id.RadioButton_lang_fr) {
            ss.setLanguage(getString(R.string.language_fr));
        } else if (((RadioGroup) findViewById(R.id.RadioGroup_lang)).getCheckedRadioButtonId()==R.id.RadioButton_lang_sp) {
            ss.setLanguage(getString(R.string.language_sp));
        } else {
            // Any other checked button is the direct option, so the free-form text is stored as
            // the language as typed. loadSettings reads it back into the direct field because it
            // matches no preset.
            ss.setLanguage(((EditText) findViewById(R.id.edit_lang_direct)).getText().toString());
        }

        // 検索の種類
        if (((RadioGroup) findViewById(R.id.RadioGroup_ResultType)).getCheckedRadioButtonId()==R.id.RadioButton_resulttype_recent) {
            ss.setResulttype(getString(R.string.resulttype_recent));
        } else if (((RadioGroup) findViewById(R.id.RadioGroup_ResultType)).getCheckedRadioButtonId()==R.id.RadioButton_resulttype_popular) {
            ss.setResulttype(getString(R.string.resulttype_popular));
        } else if (((RadioGroup) findViewById(R.id.RadioGroup_ResultType)).getCheckedRadioButtonId()==R.id.RadioButton_resulttype_mixed) {
            ss.setResulttype(getString(R.string.resulttype_mixed));
        }

        ss.setExcluderetweets(((CheckBox) findViewById(R.id.chk_excluderetweets)).isChecked());
        // リンクを含むツイート
        if (((RadioGroup) findViewById(R.id.RadioGroup_WithLink)).getCheckedRadioButtonId()==R.id.RadioButton_WithLink_Nosetting) {
            ss.setTweetcontaininglinks(getString(R.string.withlinks_nosetting));
        } else if (((RadioGroup) findViewById(R.id.RadioGroup_WithLink)).getCheckedRadioButtonId()==R.id.RadioButton_WithLink_only) {
            ss.setTweetcontaininglinks(getString(R.string.withlinks_only));
        } else if (((RadioGroup) findViewById(R.id.RadioGroup_WithLink)).getCheckedRadioButtonId()==R.id.RadioButton_WithLink_exclude) {
            ss.setTweetcontaininglinks(getString(R.string.withlinks_exclude));
        }

        // 写真を含むツイート
        if (((RadioGroup) findViewById(R.id.RadioGroup_WithPicture)).getCheckedRadioButtonId()==R.id.RadioButton_WithPicture_Nosetting) {
            ss.setTweetcontainingpictures(getString(R.string.withpictures_nosetting));
        } else if (((RadioGroup) findViewById(R.id.RadioGroup_WithPicture)).getCheckedRadioButtonId()==R.id.RadioButton_WithPicture_only) {
            ss.setTweetcontainingpictures(getString(R.string.withpictures_only));
        } else if (((RadioGroup) findViewById(R.id.RadioGroup_WithPicture)).getCheckedRadioButtonId()==R.id.RadioButton_WithPicture_exclude) {
            ss.setTweetcontainingpictures(getString(R.string.withpictures_exclude));
        }

        // 動画を含むツイート
        if (((RadioGroup) findViewById(R.id.RadioGroup_WithVideo)).getCheckedRadioButtonId()==R.id.RadioButton_WithVideo_Nosetting) {
            ss.setTweetcontainingvideos(getString(R.string.withvideos_nosetting));
        } else if (((RadioGroup) findViewById(R.id.RadioGroup_WithVideo)).getCheckedRadioButtonId()==R.id.RadioButton_WithVideo_only) {
            ss.setTweetcontainingvideos(getString(R.string.withvideos_only));
        }
        if (((RadioGroup) findViewById(R.id.RadioGroup_WithVideo)).getCheckedRadioButtonId()==R.id.RadioButton_WithVideo_exclude) {
            ss.setTweetcontainingvideos(getString(R.string.withvideos_exclude));
        }

        // The check boxes map one to one onto boolean fields, which loadSettings restores with
        // setChecked.
        ss.setExactmatch(((CheckBox) findViewById(R.id.chk_exactmatch)).isChecked());
        ss.setOrsearch(((CheckBox) findViewById(R.id.chk_orsearch)).isChecked());
        ss.setTweettypepositive(((CheckBox) findViewById(R.id.chk_positive)).isChecked());
        ss.setTweettypenegative(((CheckBox) findViewById(R.id.chk_negative)).isChecked());
        ss.setTweettypequestion(((CheckBox) findViewById(R.id.chk_question)).isChecked());

        // 保存
        getSearchSettingDao(getApplicationContext()).insertOrReplace(ss);
    }

    /**
     * Resets the form to the values an unsaved slot starts with: no file name, no language filter,
     * most recent results, retweets excluded, no link, picture or video filter, and all extra
     * conditions off. It only changes views and writes nothing, so these defaults reach the
     * database only when the user saves.
     */
    private void setDefaultSettings() {

        ((EditText) findViewById(R.id.edit_filename)).setText("");

        // 言語
        ((RadioGroup) findViewById(R.id.RadioGroup_lang)).check(R.id.RadioButton_lang_nothing);

        // 検索の種類
        ((RadioGroup) findViewById(R.id.RadioGroup_ResultType)).check(R.id.RadioButton_resulttype_recent);

        // 除外条件
        ((CheckBox) findViewById(R.id.chk_excluderetweets)).setChecked(true);
        ((RadioGroup) findViewById(R.id.RadioGroup_WithLink)).check(R.id.RadioButton_WithLink_Nosetting);
        ((RadioGroup) findViewById(R.id.RadioGroup_WithPicture)).check(R.id.RadioButton_WithPicture_Nosetting);
        ((RadioGroup) findViewById(R.id.RadioGroup_WithVideo)).check(R.id.RadioButton_WithVideo_Nosetting);

        // 追加条件
        ((CheckBox) findViewById(R.id.chk_exactmatch)).setChecked(false);
        ((CheckBox) findViewById(R.id.chk_orsearch)).setChecked(false);
        ((CheckBox) findViewById(R.id.chk_positive)).setChecked(false);
        ((CheckBox) findViewById(R.id.chk_negative)).setChecked(false);
        ((CheckBox) findViewById(R.id.chk_question)).setChecked(false);
    }

    /**
     * Enables or disables every setting control and the three buttons together. The free-form
     * language field is not in the list, because its state follows the language radio buttons.
     * Each RadioButton is toggled on its own because disabling a RadioGroup does not disable its
     * children.
     */
    private void setEnabledSettingViews(Boolean flag) {
        findViewById(R.id.btn_setcommonngword).setEnabled(flag);
        findViewById(R.id.edit_filename).setEnabled(flag);
        findViewById(R.id.RadioGroup_lang).setEnabled(flag);
        findViewById(R.id.RadioButton_lang_nothing).setEnabled(flag);
        findViewById(R.id.RadioButton_lang_ja).setEnabled(flag);
        findViewById(R.id.RadioButton_lang_en).setEnabled(flag);
        findViewById(R.id.RadioButton_lang_fr).setEnabled(flag);
        findViewById(R.id.RadioButton_lang_sp).setEnabled(flag);
        findViewById(R.id.RadioButton_lang_direct).setEnabled(flag);
        findViewById(R.id.RadioGroup_ResultType).setEnabled(flag);
        findViewById(R.id.RadioButton_resulttype_recent).setEnabled(flag);
        findViewById(R.id.RadioButton_resulttype_popular).setEnabled(flag);
        findViewById(R.id.RadioButton_resulttype_mixed).setEnabled(flag);
        findViewById(R.id.chk_excluderetweets).setEnabled(flag);
        findViewById(R.id.RadioGroup_WithLink).setEnabled(flag);
        findViewById(R.id.RadioButton_WithLink_Nosetting).setEnabled(flag);
        findViewById(R.id.RadioButton_WithLink_only).setEnabled(flag);
        findViewById(R.id.RadioButton_WithLink_exclude).setEnabled(flag);
        findViewById(R.id.RadioGroup_WithPicture).setEnabled(flag);
        findViewById(R.id.RadioButton_WithPicture_Nosetting).setEnabled(flag);
        findViewById(R.id.RadioButton_WithPicture_only).setEnabled(flag);
        findViewById(R.id.RadioButton_WithPicture_exclude).setEnabled(flag);
        findViewById(R.id.RadioGroup_WithVideo).setEnabled(flag);
        findViewById(R.id.RadioButton_WithVideo_Nosetting).setEnabled(flag);
        findViewById(R.id.RadioButton_WithVideo_only).setEnabled(flag);
        findViewById(R.id.RadioButton_WithVideo_exclude).setEnabled(flag);
        findViewById(R.id.chk_exactmatch).setEnabled(flag);
        findViewById(R.id.chk_orsearch).setEnabled(flag);
        findViewById(R.id.chk_positive).setEnabled(flag);
        findViewById(R.id.chk_negative).setEnabled(flag);
        findViewById(R.id.chk_question).setEnabled(flag);
        findViewById(R.id.btn_setngword).setEnabled(flag);
        findViewById(R.id.btn_save).setEnabled(flag);
    }

    /**
     * Reaches the DAO session held by the application object; the cast requires the app's
     * Application class to be MyApplication.
     */
    private static SearchSettingDao getSearchSettingDao(Context c) {
        return ((MyApplication) c.getApplicationContext()).getDaoSession().getSearchSettingDao();
    }

    /**
     * Rebuilds the spinner labels from the database, one per slot. Position 0 is the off entry,
     * and positions 1 up to NumberOfSettingFiles minus 1 are slots, each queried by Id. For
     * example, with NumberOfSettingFiles 4 and a row 2 named news, the list reads: the off label,
     * setting1, setting2:news, setting3.
     */
    private void setSpinnerItems() {
        final List<String> spinnerItems = new ArrayList<>();
        spinnerItems.add(getString(R.string.setting_disable_setting));
        for (int i=1;i<getResources().getInteger(R.integer.NumberOfSettingFiles);i++) {
            final List<SearchSetting> setting = getSearchSettingDao(getApplicationContext()).queryBuilder()
                    .where(SearchSettingDao.Properties.Id.eq(i)).list();
            // A slot without a row and a slot saved without a file name both get the bare settingN
            // label.
            if (setting.size()>0) {
                if (setting.get(0).getFilename()!=null) {
                    spinnerItems.add("setting" + String.valueOf(i) + ":" + setting.get(0).getFilename());
                } else {
                    spinnerItems.add("setting" + String.valueOf(i));
                }
            } else {
                spinnerItems.add("setting" + String.valueOf(i));
            }
        }
        // Replacing the adapter resets the selection, so it is restored from mSettingNumber. That
        // value has to be below NumberOfSettingFiles to select an existing item.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setSelection(mSettingNumber);
    }

    /**
     * Shows strText as a long toast; used to confirm a save.
     */
    private void showToast(String strText) {
        Toast.makeText(this.getApplicationContext(), strText, Toast.LENGTH_LONG).show();
    }
}
