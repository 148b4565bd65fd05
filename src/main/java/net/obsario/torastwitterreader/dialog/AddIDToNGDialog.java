/*
 * Shows a confirmation dialog for the tweet author passed in the arguments and, on OK, records
 * that author as an NG entry in the greenDAO NGWord table. The Status is read once from the
 * arguments and captured by the OK listener. That listener builds the entry text, looks for an
 * existing row with the same text under setting ID 0, and either reports the duplicate or inserts
 * a new row. Each outcome is reported only through a long toast, and no result is sent back to the
 * caller.
 */
package net.obsario.torastwitterreader.dialog;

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

import greendao.NGWord;
import greendao.NGWordDao;

import java.util.List;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;

import twitter4j.Status;

public class AddIDToNGDialog extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);

        // The caller must put a serializable twitter4j Status under the kw_status key, because
        // both the title and the OK handler read the user from it.
        final Status status = (Status) getArguments().getSerializable(getString(R.string.kw_status));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.optionmenu_default,
                (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_default));

        // タイトルに ユーザーの名前@ID を表示
        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.optionmenu_toolbar);
        // For a user named Alice with screen name alice, the title is the add-NG title text
        // followed by " : Alice@alice".
        toolbar.setTitle(getString(R.string.search_contextmenu_title_addng) + " : " + status.getUser().getName() + "@" + status.getUser().getScreenName());

        TextView textView = (TextView) layout.findViewById(R.id.optionmenu_textview);
        textView.setText(getString(R.string.search_contextmenu_text_addng));

        alertDialog.setView(layout);

        alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // NGIDとして登録
                final String ngWord = "from:" + status.getUser().getScreenName();

                // The entry is stored as a search-style "from:" term, so screen name alice becomes
                // from:alice. The lookup matches that exact text together with setting ID 0, the
                // same value written below, so a second OK on the same author finds the earlier
                // row.
                List<NGWord> list = getNGWordDao(getActivity()).queryBuilder()
                        .where(NGWordDao.Properties.Word.eq(ngWord),
                                NGWordDao.Properties.SettingID.eq(0))
                        .list();

                // Any existing match stops the insert, so the same author is not added twice under
                // setting 0 through this dialog.
                if (list.size() > 0)
                {
                    showToast(status.getUser().getScreenName() + " : " + getString(R.string.search_msg_ng_already_exists));
                }
                else
                {
                    // A fresh entity with only the word and the setting ID filled in.
                    NGWord word = new NGWord();
                    word.setWord(ngWord);
                    word.setSettingID(0);
                    getNGWordDao(getActivity()).insertOrReplace(word);

                    showToast(status.getUser().getScreenName() + " : " + getString(R.string.search_msg_ng_registered));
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
     * Gets the DAO from the application-wide DaoSession. The context's application object must be
     * MyApplication, or the cast fails.
     */
    private static NGWordDao getNGWordDao(Context c)
    {
        return ((MyApplication) c.getApplicationContext()).getDaoSession().getNGWordDao();
    }

    private void showToast(String text)
    {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}
