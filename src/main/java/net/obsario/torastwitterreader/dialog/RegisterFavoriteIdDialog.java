/*
 * Registers the author of a tweet as a favorite account, filed under a directory the user picks.
 * The tweet arrives as a serialized twitter4j Status under kw_status. onCreateDialog fills the
 * shared spinner layout with "no directory" plus every directory, newest first. On OK, a new
 * FavoriteId is built from the author's screen name, name and larger profile image URL and stamped
 * with the current time. It is inserted or replaced, and the result goes to the target fragment or
 * to the host activity chosen in onAttach.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;

import twitter4j.Status;

public class RegisterFavoriteIdDialog extends DialogFragment {

    /**
     * Host activity callback. It stays null when a target fragment was set at attach time; the OK
     * handler then reports to that fragment instead.
     */
    private OnOkBtnClickListener mListener;

    public interface  OnOkBtnClickListener{
        void onOkClickedInRegisterFavoriteId();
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

        // The caller must store the Status with putSerializable under this key; the OK handler
        // reads only its user.
        final Status status = (Status)getArguments().getSerializable(getString(R.string.kw_status));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        //パラメータ用のXMLをViewとして読み込み
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.optionmenu_spinner
                , (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_spinner));
        ((Toolbar)layout.findViewById(R.id.optionmenu_toolbar)).setTitle(
                getString(R.string.RegisterFavoriteId_title));
        ((TextView)layout.findViewById(R.id.optionmenu_textview)).setText(
                getString(R.string.RegisterFavoriteId_text));

        //DBからディレクトリ一覧を取得
        List<IdDirectory> idDirList = getIdDirectoryDao(getContext()).queryBuilder().
                orderDesc(IdDirectoryDao.Properties.Date).list();
        List<String> dirNameList = new ArrayList<String>();
        // Index 0 is the "no directory" label, so spinner position p above 0 is idDirList.get(p -
        // 1).
        dirNameList.add(getString(R.string.MoveDirectory_label_NoDirectory));
        for(IdDirectory iddir : idDirList) {
            dirNameList.add(iddir.getName());
        }

        //Spinnerのアダプターを作成しセット
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext()
                , android.R.layout.simple_spinner_item, dirNameList);
        ((Spinner)layout.findViewById(R.id.optionmenu_spinner)).setAdapter(adapter);

        alertDialog.setView(layout);

        alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok)
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String dirName;
                        // Position 0 stores a null directory, meaning outside any directory; other
                        // positions store the visible name.
                        if(((Spinner)layout
                                .findViewById(R.id.optionmenu_spinner)).getSelectedItemPosition() == 0) {
                            dirName = null;
                        } else {
                            dirName =((Spinner)layout
                                    .findViewById(R.id.optionmenu_spinner)).getSelectedItem()
                                    .toString();
                        }

                        //DBに登録
                        FavoriteId id = new FavoriteId();
                        // The screen name is what the move dialogs later query and tag by.
                        id.setScreenname(status.getUser().getScreenName());
                        id.setName(status.getUser().getName());
                        id.setImageurl(status.getUser().getBiggerProfileImageURL());
                        id.setDirectory(dirName);
                        // The pattern is fixed width with the most significant field first, so
                        // ordering by this string, as the orderDesc(Date) queries do, follows time
                        // order. It formats in the device's default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        String strCurrentTime = sdf.format(new Date());
                        id.setDate(strCurrentTime);
                        // insertOrReplace uses SQLite's INSERT OR REPLACE, so a conflict on the
                        // entity's primary key or a unique column replaces the old row instead of
                        // failing.
                        getFavoriteIdDao(getContext()).insertOrReplace(id);

                        showToast(getString(R.string.RegisterFavoriteId_msg_registered));

                        //ターゲットフラグメントが設定されていたら呼び出し元フラグメントで処理を行う
                        //そうでなかったらactivityで処理を行う
                        if(getTargetFragment() != null) {
                            // The receiver gets the request code from setTargetFragment and
                            // RESULT_OK, with no data attached.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        } else {
                            mListener.onOkClickedInRegisterFavoriteId();
                        }
                    }
                });

        // Cancel only closes the dialog; nothing is inserted.
        alertDialog.setNegativeButton(getString(R.string.main_optionmenu_btn_cancel)
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        return alertDialog.create();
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

    protected void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

}
