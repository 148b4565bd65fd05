/*
 * Moves several favorite accounts at once from one directory into another that the user picks.
 * onCreateDialog loads the favorites whose Directory equals the name in the arguments, or whose
 * Directory is null when no name is given. It shows one checkbox per favorite above a spinner of
 * all directories, inside a scrolling vertical layout. The OK handler sets the chosen directory on
 * every checked favorite and writes them in one transaction. It then notifies the target fragment
 * or, if none is set, the host activity captured in onAttach.
 */
package net.obsario.torastwitterreader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import greendao.FavoriteId;
import greendao.FavoriteIdDao;
import greendao.IdDirectory;
import greendao.IdDirectoryDao;

import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;

public class MoveMultiIdToDirectoryDialog extends DialogFragment {

    /**
     * Host activity callback. It is set only when no target fragment exists at attach time, which
     * matches the branch the OK handler takes later.
     */
    private OnOkBtnClickListener mListener;

    public interface OnOkBtnClickListener {
        void onOkClickedInMoveMultiIdToDir();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getTargetFragment() == null) {
            //ターゲットフラグメントが設定されていなかったらactivityからリスナーを取得
            try {
                mListener = (OnOkBtnClickListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException("activity が OnOkBtnClickListener を実装していません.");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        //ディレクトリ名を取得 もしnullだったら root を想定
        final String directoryName = getArguments().getString(getString(R.string.kw_directory_name));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        alertDialog.setTitle(getString(R.string.MoveDirectoryMultiId_title));

        //ScrollView の作成
        ScrollView scrollView = new ScrollView(getActivity());
        //ScrollViewに突っ込むLinearLayout を作成
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        //DBからお気に入りIDのデータを取得
        final List<FavoriteId> idList;
        // A missing name needs isNull() rather than an equality test, because in SQL NULL never
        // compares equal; favorites outside any directory are stored with a null Directory.
        if(directoryName != null) {
            // Sorted newest first by the Date string, so the checkboxes appear in that order.
            idList = getFavoriteIdDao(getActivity()).queryBuilder()
                    .where(FavoriteIdDao.Properties.Directory.eq(directoryName))
                    .orderDesc(FavoriteIdDao.Properties.Date).list();
        } else {
            idList = getFavoriteIdDao(getActivity()).queryBuilder()
                    .where(FavoriteIdDao.Properties.Directory.isNull())
                    .orderDesc(FavoriteIdDao.Properties.Date).list();
        }
        // One checkbox per loaded favorite, in idList order; the OK handler walks the same idList
        // and finds each box again by its tag.
        for(FavoriteId id : idList) {
            //お気に入りIDの数分CheckBoxを作成
            CheckBox chkBox = new CheckBox(getActivity());
            chkBox.setText(id.getName() + "@" + id.getScreenname());
            //タグを追加
            chkBox.setTag(id.getScreenname());
            layout.addView(chkBox);
        }

        //スピナーを作成
        Spinner spinner = new Spinner(getActivity());

        //DBから全ディレクトリの情報を取得
        List<IdDirectory> idDirList = getIdDirectoryDao(getActivity()).queryBuilder()
                .orderDesc(IdDirectoryDao.Properties.Date).list();
        List<String> dirNameList = new ArrayList<String>();
        // Index 0 is the "no directory" label, so position p above 0 is idDirList.get(p - 1); with
        // [A, B] stored, position 1 is A.
        dirNameList.add(getString(R.string.MoveDirectory_label_NoDirectory));
        for(IdDirectory iddir : idDirList) {
            dirNameList.add(iddir.getName());
        }

        //Spinnerのアダプターを作成しセット
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity()
                , android.R.layout.simple_spinner_item
                , dirNameList);
        spinner.setAdapter(adapter);

        //スピナーをタグ付けしてlayoutに追加
        spinner.setTag("dirListSpinner");
        // Added after all checkboxes, so it sits below them; it is found again by its
        // "dirListSpinner" tag because it is built in code and has no id.
        layout.addView(spinner);

        //ScrollViewにLinearLayoutを追加
        scrollView.addView(layout);

        //ScrollViewをダイアログにセット
        alertDialog.setView(scrollView);

        //OKをクリックされたとき
        alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok)
                ,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //移動先ディレクトリを取得 もしnullなら rootとみなす
                        String selectedDirName;
                        // Position 0 becomes null, which the isNull query above treats as outside
                        // any directory.
                        if(((Spinner)layout.findViewWithTag("dirListSpinner"))
                                .getSelectedItemPosition() == 0) {
                            selectedDirName = null;
                        } else {
                            selectedDirName = ((Spinner)layout.findViewWithTag("dirListSpinner"))
                                    .getSelectedItem().toString();
                        }

                        //チェックされている項目を確認して移動リストに追加
                        List<FavoriteId> moveList = new ArrayList<>();
                        // Checked entries are changed in place on the already loaded FavoriteId
                        // objects. If none are checked, moveList is empty and nothing is written,
                        // but the toast and the callback still run.
                        for(FavoriteId id : idList) {
                            if(((CheckBox)layout.findViewWithTag(id.getScreenname())).isChecked()) {
                                id.setDirectory(selectedDirName);
                                moveList.add(id);
                            }
                        }
                        //DBを更新
                        getFavoriteIdDao(getActivity()).updateInTx(moveList);

                        //更新を完了する
                        showToast(getString(R.string.MoveDirectoryMultiId_msg_moved));

                        //ターゲットフラグメントが設定されていたら呼び出し元フラグメントで処理を行う
                        //そうでなかったらactivityで処理を行う
                        if(getTargetFragment() != null) {
                            // The receiver gets the request code from setTargetFragment and
                            // RESULT_OK, with no data attached.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        } else {
                            mListener.onOkClickedInMoveMultiIdToDir();
                        }

                    }
                });

        //Cancel時は何もしない
        alertDialog.setNegativeButton(getString(R.string.main_optionmenu_btn_cancel)
                ,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        return alertDialog.create();
    }

    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    //DAOを取得
    private static FavoriteIdDao getFavoriteIdDao(Context c) {
        // Both DAOs come from the application's shared DaoSession, so the Context's application
        // object must be a MyApplication.
        return ((MyApplication)c.getApplicationContext()).getDaoSession().getFavoriteIdDao();
    }

    private static IdDirectoryDao getIdDirectoryDao(Context c) {
        return ((MyApplication)c.getApplicationContext()).getDaoSession().getIdDirectoryDao();
    }
}
