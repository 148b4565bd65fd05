/*
 * Shows a tweet's author name, screen name and text in three edit fields so the user can select
 * and copy them. All three values come from string arguments and are only displayed, and the
 * single OK button just closes the dialog.
 */
package net.obsario.torastwitterreader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.obsario.torastwitterreader.R;

public class CopyTextInTweetDialog extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);

        // A missing key gives null, which an EditText shows as empty text.
        final String name = getArguments().getString(getString(R.string.kw_name));
        final String screenname = getArguments().getString(getString(R.string.kw_screenname));
        final String text = getArguments().getString(getString(R.string.kw_text));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.optionmenu_showtweets_textcopy,
                (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_textcopy));

        // Nothing is shown until the dialog is created, so the fields can still be filled after
        // the view is set on the builder.
        alertDialog.setView(layout);

        // テキストをセット
        ((EditText) layout.findViewById(R.id.edit_copy_name)).setText(name);
        ((EditText) layout.findViewById(R.id.edit_copy_screenname)).setText(screenname);
        ((EditText) layout.findViewById(R.id.edit_copy_text)).setText(text);

        // The listener is empty because AlertDialog dismisses itself on any button press, so OK
        // only closes the dialog.
        alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });

        return alertDialog.create();
    }
}
