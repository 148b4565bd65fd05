/*
 * Confirms signing out of the current account and sends the user back to the OAuth login screen.
 * On OK, the saved access token is cleared through TwitterUtils, the login activity is started,
 * and the host activity is finished so it is no longer on the back stack. Cancel changes nothing.
 */
package net.obsario.torastwitterreader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obsario.torastwitterreader.R;
import net.obsario.torastwitterreader.TwitterOAuthActivity;
import net.obsario.torastwitterreader.utils.TwitterUtils;

public class DeleteAccountAndReLoginDialog extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);

        // Uses the app's dialog theme so it matches the other option dialogs.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.optionmenu_default,
                (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_default));

        // タイトルをセット
        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.optionmenu_toolbar);
        toolbar.setTitle(getString(R.string.DeleteAccount_title));

        TextView textView = (TextView) layout.findViewById(R.id.optionmenu_textview);
        textView.setText(getString(R.string.DeleteAccount_text));


        // The inflated view supplies the toolbar title and the explanation text, and the builder
        // adds the OK and Cancel buttons below it.
        alertDialog.setView(layout);

        alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // アカウントデータを削除
                TwitterUtils.clearAccessToken(getActivity());

                // Order matters: the stored token is cleared first, then the login activity is
                // launched, and then the host activity finishes. finish is called after
                // startActivity so the launch still has a live activity to start from.
                Intent intent = new Intent(getActivity(), TwitterOAuthActivity.class);
                startActivity(intent);

                // 再ログイン画面を開いたら、使い終わった自分自身は削除
                getActivity().finish();
            }
        });

        // Cancel leaves the stored token untouched. The empty listener only lets the button
        // dismiss the dialog.
        alertDialog.setNegativeButton(getString(R.string.main_optionmenu_btn_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });

        return alertDialog.create();
    }
}
