/*
 * Shows, adds and deletes the NG words stored through greenDAO for one setting number, which comes
 * from the intent extra and defaults to 0 for the whole-app setting. onCreate sets up the toolbar,
 * the label and the list adapter, then fills the list from the database. Both button listeners
 * change the database first and then call loadNGWord, which rebuilds the adapter from a fresh
 * query. mSettingId is read once and limits every query and insert.
 */
package net.obsario.torastwitterreader;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import greendao.NGWord;
import greendao.NGWordDao;

import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.adapter.NGWordAdapter;

public class NGWordSettingActivity extends AppCompatActivity {

	private ListView mListView;
	private NGWordAdapter mAdapter;
	/**
	 * Setting number that every query and insert is filtered by; 0 means the whole-app setting.
	 */
	private int mSettingId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ngwordsetting);

		// 0 は全体設定
		mSettingId = getIntent().getIntExtra(getString(R.string.kw_settingnumber), 0);

		// ツールバーの表示
		Toolbar mToolbar	= (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		// サブタイトルを付加
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getString(R.string.ngword_subtitle));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}


		TextView textView = (TextView)findViewById(R.id.ngword_label_describe);


		if(mSettingId == 0){
			textView.setText(getString(R.string.ngword_label_describe_entire));
		} else {
			// For setting number 3 the label starts with "setting3:" and is followed by the
			// per-setting text.
			textView.setText("setting" + mSettingId + ":" + getString(R.string.ngword_label_describe_separate));
		}




		// リストビューにアダプタを設定する
		mListView = (ListView)findViewById(R.id.ngword_list);
		// The adapter must exist before loadNGWord runs, because loadNGWord adds rows to it
		// without a null check.
		mAdapter = new NGWordAdapter(this);
		mListView.setAdapter(mAdapter);

		// NGワード一覧を登録する
		loadNGWord();


		// ボタンにリスナーを登録する(追加)
		Button addButton = (Button)findViewById(R.id.btn_addngword);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText edit = (EditText)findViewById(R.id.edit_ngword);
				String ngWord = edit.getText().toString();
				// 前後の空白とダブルクォーテーションをカットする
				ngWord = ngWord.trim().replaceAll("\"","");
				// Input that holds only spaces or quotes, such as " \" ", is empty after trim and
				// quote removal, so only the toast appears and nothing is stored.
				if(ngWord.length() <= 0){
					// 文字列が空欄の場合は完了
					showToast(getString(R.string.ngword_msg_edittext_empty));
				} else {
					// \s = [ \t\n\x0B\f\r]
					String[] words = ngWord.split("[\\s]+");
					// Runs of whitespace split the text into words, so "foo  bar\tbaz" gives three
					// words that are each checked and stored separately.
					for(int i = 0; i < words.length; i++){
						// 先にDBに既存NGワードがあるか確認
						List<NGWord> ngWordObjArray = getNGWordDao(getApplicationContext()).queryBuilder()
								.where(NGWordDao.Properties.Word.eq(words[i]), NGWordDao.Properties.SettingID.eq(mSettingId))
								.list();
						// A match needs both the same word and the same setting number, so one
						// word can be stored under several settings. A word repeated in one input
						// is found by the second query and triggers the toast.
						if(ngWordObjArray.size() > 0){
							// 既存NGワードがあった場合は追加しない
							showToast(words[i] + ":" + getString(R.string.ngword_msg_word_alreadyexists));
						}else{
							// 既存NGワードではない場合は追加する
							NGWord ngWordObj = new NGWord();
							ngWordObj.setWord(words[i]);
							ngWordObj.setSettingID(mSettingId);
							getNGWordDao(getApplicationContext()).insertOrReplace(ngWordObj);
						}
					}
					// テキストボックスを初期化
					edit.setText("");
					// ソフトキーボードを閉じる
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// The keyboard is closed through the window token of the clicked button.
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// 一覧を再表示
					loadNGWord();
				}
			}
		});


		// ボタンにリスナーを登録する(削除)
		Button btnDelete = (Button)findViewById(R.id.btn_deletengword);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<NGWord> deleteList = new ArrayList<NGWord>(); //削除対象リスト
				// Every entry is read from the adapter, also those whose rows scrolled out of sight
				for(int i = 0; i < mAdapter.getCount(); i++) {
					//　対象項目は、チェックされているデータか？
					if(mAdapter.isChecked(i)){
						// 削除対象リストに追加
						deleteList.add(mAdapter.getItem(i));
					}
				}
				// データベースから削除
				getNGWordDao(getApplicationContext()).deleteInTx(deleteList);
				// 一覧を再表示
				loadNGWord();
			}
		});
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnFlg = true;
		int id = item.getItemId();

		switch (id){
			case android.R.id.home:
				// The Up arrow closes this screen and the event counts as handled.
				this.finish();
				break;
			default:
				returnFlg = super.onOptionsItemSelected(item);
				break;
		}

		return returnFlg;
	}

	/**
	 * NGワードのデータベースを扱うクラスを取得するメソッド
	 */
	private static NGWordDao getNGWordDao(Context context){
		// The DAO comes from the shared DaoSession on the application object, so the context's
		// application must be a MyApplication.
		return ((MyApplication)context.getApplicationContext()).getDaoSession().getNGWordDao();
	}


	/**
	 * アダプタからのNGワードを登録する
	 */
	private void loadNGWord(){
		if(mAdapter != null){
			// The adapter is cleared before refilling, so reloading does not duplicate rows.
			mAdapter.clear();
		}
		// greendaoDB経由で登録済みのNGワードを取得する
		List<NGWord> ngWordObjArray = getNGWordDao(this).queryBuilder()
				.where(NGWordDao.Properties.SettingID.eq(mSettingId)).list();
		for(NGWord object : ngWordObjArray){
			mAdapter.add(object);
		}
	}

	/**
	 * トーストを表示させるメソッド
	 */
	private void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

}
