/*
 * Asks for a new ID directory name and, on OK, stores it as a new IdDirectory row stamped with the
 * current local time. The trimmed input is first checked against existing directory names. A
 * duplicate shows a toast, and nothing is written. After a successful insert, the result goes to
 * the target fragment via onActivityResult or, without a target, to the host activity, which
 * onAttach requires to implement the listener interface.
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

import greendao.IdDirectory;
import greendao.IdDirectoryDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;

public class CreateIDDirectoryDialog extends DialogFragment
{
    /**
     * Callback for hosts that show this dialog without a target fragment. It is called only after
     * the new directory has been inserted.
     */
    public interface OnOkBtnClickListener
    {
        void onOkClickedInCreateIdDirectory();
    }

    /**
     * Assigned only when no target fragment is set at attach time, and stays null otherwise.
     */
    private OnOkBtnClickListener mListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A target fragment must be set before attach. Without one, a host activity that lacks the
        // listener makes attach throw.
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
    {   super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.optionmenu_edittext,
                (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_edittext));

        // タイトルをセット
        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.option_toolbar);
        toolbar.setTitle(getString(R.string.CreateIdDirectoryDialog_title));

        TextView textView = (TextView) layout.findViewById(R.id.option_textview);
        textView.setText(getString(R.string.CreateIdDirectoryDialog_text));


        alertDialog.setView(layout);

        alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The text is trimmed, so leading and trailing spaces never become part of the
                // stored name, and "  work " matches an existing "work".
                String dirName = ((EditText) layout.findViewById(R.id.option_edittext)).getText().toString().trim();

                List<IdDirectory> idList = getIdDirectoryDao(getActivity()).queryBuilder()
                        .where(IdDirectoryDao.Properties.Name.eq(dirName))
                        .list();

                // An existing directory with the same name stops creation with a toast. The caller
                // is not notified.
                if (idList.size() > 0)
                {
                    showToast(getString(R.string.CreateIdDirectoryDialog_already_exists));
                }
                else
                {
                    IdDirectory idDirectory = new IdDirectory();
                    idDirectory.setName(dirName);

                    // The timestamp is stored as text in the device's default time zone. Fields
                    // are zero-padded, year first, on a 24-hour clock. MM is the month and mm is
                    // the minutes.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String strCurrentTime = sdf.format(new Date());
                    idDirectory.setDate(strCurrentTime);

                    // A plain insert of a new row. The name check above keeps a second directory
                    // with the same name from being added here.
                    getIdDirectoryDao(getActivity()).insert(idDirectory);
                    showToast(dirName + " : " + getString(R.string.CreateIdDirectoryDialog_created));

                    // The caller is notified only after the row exists, so it can reload the
                    // directory list and include the new entry.
                    if (getTargetFragment() != null)
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    else
                        mListener.onOkClickedInCreateIdDirectory();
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

    /**
     * Long toast shown on the activity that hosts the dialog.
     */
    private void showToast(String text)
    {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Gets the DAO from the application's DaoSession. The application object must be
     * MyApplication.
     */
    private static IdDirectoryDao getIdDirectoryDao(Context c)
    {
        return ((MyApplication) c.getApplicationContext()).getDaoSession().getIdDirectoryDao();
    }
}
