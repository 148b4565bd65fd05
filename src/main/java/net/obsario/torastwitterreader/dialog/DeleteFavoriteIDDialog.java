/*
 * Confirms removing a favorite ID and, on OK, deletes every FavoriteId row whose screen name
 * matches the one passed in. The delete runs only when the datatype argument equals the id
 * datatype string. For any other type, OK closes the dialog with no write, toast or callback.
 * After deleting, the target fragment is told via onActivityResult or, when none is set, the host
 * activity through the listener that onAttach requires it to implement.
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
import android.widget.TextView;
import android.widget.Toast;

import greendao.FavoriteIdDao;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;

public class DeleteFavoriteIDDialog extends DialogFragment
{
    /**
     * Callback for hosts without a target fragment. It is called only after a delete has run.
     */
    public interface OnOkBtnClickListener
    {
        void onOkClickedInDeleteID();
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
    {
        super.onCreate(savedInstanceState);

        final String screenName = getArguments().getString(getString(R.string.kw_screenname));
        // Must be present in the arguments, because the OK handler calls equals on it.
        final String dataType = getArguments().getString(getString(R.string.kw_datatype));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.optionmenu_default,
                (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_default));
        alertDialog.setView(layout);

        // タイトルにidの名前をセット
        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.optionmenu_toolbar);
        // For screen name alice, the title reads the delete title text followed by " : alice".
        toolbar.setTitle(getString(R.string.DeleteFavoriteId_title) + " : " + screenName);

        // テキストビューに説明文をセット
        TextView textView = (TextView) layout.findViewById(R.id.optionmenu_textview);
        textView.setText(getString(R.string.DeleteFavoriteId_text));

        alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only the id datatype leads to a delete. Any other value makes OK a plain
                // dismiss.
                if (dataType.equals(getString(R.string.kw_datatype_id)))
                {
                    // A bulk delete by screen name, so all rows with that name are removed, not
                    // just one. executeDeleteWithoutDetachingEntities runs the SQL delete without
                    // removing already loaded FavoriteId objects from the session's identity
                    // scope.
                    getFavoriteIdDao(getContext()).queryBuilder()
                            .where(FavoriteIdDao.Properties.Screenname.eq(screenName))
                            .buildDelete()
                            .executeDeleteWithoutDetachingEntities();

                    showToast(getString(R.string.main_msg_id_deleted));

                    // The caller is notified after the delete so it can reload its list without
                    // the removed ID.
                    if (getTargetFragment() != null)
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    else
                        mListener.onOkClickedInDeleteID();
                }
            }
        });

        alertDialog.setNegativeButton(getString(R.string.main_optionmenu_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return alertDialog.create();
    }

    private void showToast(String text)
    {
        Toast.makeText( getActivity(), text, Toast.LENGTH_LONG ).show();
    }

    /**
     * Gets the DAO from the application's DaoSession. The application object must be
     * MyApplication.
     */
    private static FavoriteIdDao getFavoriteIdDao(Context c)
    {
        return ((MyApplication) c.getApplicationContext()).getDaoSession().getFavoriteIdDao();
    }
}
