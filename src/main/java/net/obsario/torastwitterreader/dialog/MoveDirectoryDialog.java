/*
 * Lets the user move one saved favorite account, found by the screen name passed in the arguments,
 * into one of the stored directories or out of all of them. onAttach decides where the result
 * goes. onCreateDialog fills a spinner from the directory table. The OK handler then updates the
 * matching FavoriteId row and notifies either the target fragment or the host activity. The caller
 * must put the screen name under the kw_screenname key before the dialog is shown.
 */
package net.obsario.torastwitterreader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import greendao.FavoriteId;
import greendao.FavoriteIdDao;
import greendao.IdDirectory;
import greendao.IdDirectoryDao;

import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;

public class MoveDirectoryDialog extends DialogFragment {

    /**
     * Host activity callback. It stays null when a target fragment was set at attach time, and the
     * OK handler then reports to the target fragment instead, so both checks must keep agreeing.
     */
    private OnOkBtnClickListener mListener;

    public interface OnOkBtnClickListener {
        void onOkClickedInMoveDir();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getTargetFragment() == null) {
            //ターゲットフラグメントが設定されていなかったらactivityからリスナーを取得
            try {
                mListener = (OnOkBtnClickListener) activity;
            } catch (ClassCastException e) {
                // Same exception type as the failed cast, rethrown with a message naming the
                // interface the host activity lacks.
                throw new ClassCastException("activity が OnOkBtnClickListener を実装していません.");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Final so the OK handler below can capture it; that handler looks up the favorite row by
        // this screen name.
        final String screenName = getArguments().getString(getString(R.string.kw_screenname));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        //パラメータ用のXMLをViewとして読み込み
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.optionmenu_spinner
                , (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_spinner));
        ((Toolbar)layout.findViewById(R.id.optionmenu_toolbar)).setTitle(
                getString(R.string.MoveDirectory_title));
        ((TextView)layout.findViewById(R.id.optionmenu_textview)).setText(
                getString(R.string.MoveDirectory_text));

        //DBからディレクトリ一覧を取得
        List<IdDirectory> idDirList = getIdDirectoryDao(getActivity()).queryBuilder().
                orderDesc(IdDirectoryDao.Properties.Date).list();
        // Index 0 is always the "no directory" label, so a spinner position p above 0 maps to
        // idDirList.get(p - 1); e.g. with directories stored newest first as [A, B], position 2
        // selects B.
        List<String> dirNameList = new ArrayList<String>();
        dirNameList.add(getString(R.string.MoveDirectory_label_NoDirectory));
        for(IdDirectory iddir : idDirList) {
            dirNameList.add(iddir.getName());
        }

        //Spinnerのアダプターを作成しセット
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity()
                , android.R.layout.simple_spinner_item, dirNameList);
        ((Spinner)layout.findViewById(R.id.optionmenu_spinner)).setAdapter(adapter);

        alertDialog.setView(layout);


        alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok)
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String dirName;
                        // Position 0 means no directory and is stored as null in the Directory
                        // column; any other position stores the shown directory name as is.
                        if(((Spinner)layout.findViewById(R.id.optionmenu_spinner))
                                .getSelectedItemPosition() == 0) {
                            dirName = null;
                        } else {
                            dirName =((Spinner)layout
                                    .findViewById(R.id.optionmenu_spinner)).getSelectedItem()
                                    .toString();
                        }

                        //DBに登録
                        List<FavoriteId> favIdList = getFavoriteIdDao(getActivity())
                                .queryBuilder()
                                .where(FavoriteIdDao.Properties.Screenname.eq(screenName))
                                .list();

                        // No favorite with this screen name: nothing is written and neither the
                        // target fragment nor the listener is called.
                        if(favIdList.size() == 0) {
                            showToast("Error");
                        } else {
                            // If several rows share the screen name, only the first one returned
                            // is updated.
                            FavoriteId newId = favIdList.get(0);
                            newId.setDirectory(dirName);
                            getFavoriteIdDao(getActivity()).update(newId);

                            showToast(getString(R.string.MoveDirectory_msg_moved));

                            //ターゲットフラグメントが設定されていたら呼び出し元フラグメントで処理を行う
                            //そうでなかったらactivityで処理を行う
                            if(getTargetFragment() != null) {
                                // The receiver gets only the request code set with
                                // setTargetFragment and RESULT_OK, with no data; the new directory
                                // exists only in the database.
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                            } else {
                                mListener.onOkClickedInMoveDir();
                            }
                        }
                    }
                });

        // Cancel only closes the dialog; nothing is written.
        alertDialog.setNegativeButton(getString(R.string.main_optionmenu_btn_cancel)
                , new DialogInterface.OnClickListener() {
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
        // object must be a MyApplication or the cast fails.
        return ((MyApplication)c.getApplicationContext()).getDaoSession().getFavoriteIdDao();
    }

    private static IdDirectoryDao getIdDirectoryDao(Context c) {
        return ((MyApplication)c.getApplicationContext()).getDaoSession().getIdDirectoryDao();
    }
}
