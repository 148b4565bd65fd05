/*
 * Lets the user rename an ID directory and carries the new name over to every favorite ID filed
 * under the old one. The old name comes from the arguments. On OK, the trimmed text from the edit
 * field is checked against existing directory names. Only if that name is unused is the directory
 * row updated, and then the matching FavoriteId rows are rewritten in one transaction. Completion
 * goes to a target fragment through onActivityResult or, when no target is set, to the host
 * activity, which onAttach requires to implement the listener.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import greendao.FavoriteId;
import greendao.FavoriteIdDao;
import greendao.IdDirectory;
import greendao.IdDirectoryDao;

import java.util.List;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;

public class ChangeNameOfIdDirectoryDialog extends DialogFragment
{
    /**
     * Callback for hosts that show this dialog without a target fragment. It is called only after
     * both the directory and the favorite IDs have been updated.
     */
    public interface OnOkBtnClickListener
    {
        void onOkClickedInChangeNameOfIdDirectory();
    }

    /**
     * Assigned only when no target fragment is set at attach time, and stays null otherwise.
     */
    private OnOkBtnClickListener mListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A target fragment must be set before the dialog attaches. Without one, a host activity
        // that lacks the listener makes attach throw.
        if (getTargetFragment() == null)
        {
            if (activity instanceof OnOkBtnClickListener)
            {
                mListener = (OnOkBtnClickListener) activity;
            } else
            {
                throw new ClassCastException("activity が OnOkBtnClickListener を実装していません.");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);
        // The current directory name, used both to find the directory row and to find the favorite
        // IDs that refer to it by name.
        final String baseDirName = getArguments().getString(getString(R.string.kw_directory_name));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.optionmenu_edittext,
                (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_edittext));

        // タイトルをセット
        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.option_toolbar);
        toolbar.setTitle(getString(R.string.ChangeNameOfIdDirectory_title));

        TextView textView = (TextView) layout.findViewById(R.id.option_textview);
        textView.setText(getString(R.string.ChangeNameOfIdDirectory_text));


        alertDialog.setView(layout);

        alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The text is trimmed, so "  work " and "work" count as the same name.
                String newDirName = ((EditText) layout.findViewById(R.id.option_edittext)).getText().toString().trim();

                List<IdDirectory> idDirList = getIdDirectoryDao(getActivity()).queryBuilder()
                        .where(IdDirectoryDao.Properties.Name.eq(newDirName))
                        .list();

                // Any directory already using the new name blocks the rename with a toast and no
                // callback. This includes the same directory when the name is unchanged, since the
                // old name is still stored.
                if (idDirList.size() > 0)
                {
                    showToast(getString(R.string.ChangeNameOfIdDirectory_already_exists));
                }
                else
                {
                    // ディレクトリ名を変更
                    List<IdDirectory> changeId = getIdDirectoryDao(getActivity()).queryBuilder()
                            .where(IdDirectoryDao.Properties.Name.eq(baseDirName))
                            .list();

                    // Takes the first directory found with the old name and writes the new name
                    // into it.
                    IdDirectory targetIdDir = changeId.get(0);
                    targetIdDir.setName(newDirName);
                    getIdDirectoryDao(getActivity()).update(targetIdDir);

                    // 対応するお気に入りIDのディレクトリ名も変更
                    List<FavoriteId> idList = getFavoriteIdDao(getActivity()).queryBuilder()
                            .where(FavoriteIdDao.Properties.Directory.eq(baseDirName))
                            .list();

                    // Favorite IDs point to their directory by name, not by row key. Each one must
                    // be rewritten, or it would keep the old name.
                    for (FavoriteId id : idList)
                    {
                        id.setDirectory(newDirName);
                    }
                    // updateInTx writes all the changed rows in a single transaction. An empty
                    // list writes nothing.
                    getFavoriteIdDao(getActivity()).updateInTx(idList);

                    showToast(newDirName + " : " + getString(R.string.ChangeNameOfIdDirectory_changed));

                    // The caller is notified only after both writes, so it can reload its lists
                    // and see the new name.
                    if (getTargetFragment() != null)
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    else
                        mListener.onOkClickedInChangeNameOfIdDirectory();
                }
            }
        });

        alertDialog.setNegativeButton(getString(R.string.main_optionmenu_btn_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });

        return alertDialog.create();
    }

    private void showToast(String text)
    {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Gets the DAO from the application's DaoSession. The application object must be
     * MyApplication.
     */
    private static FavoriteIdDao getFavoriteIdDao(Context c)
    {
        return ((MyApplication) c.getApplicationContext()).getDaoSession().getFavoriteIdDao();
    }

    private static IdDirectoryDao getIdDirectoryDao(Context c)
    {
        return ((MyApplication) c.getApplicationContext()).getDaoSession().getIdDirectoryDao();
    }
}
