/*
 * Wraps a spinner-style ProgressDialog in a DialogFragment that the static dismiss finds by the
 * tag "progress". The message is kept in the arguments so that a recreated fragment can build the
 * same dialog.
 */
package net.obsario.torastwitterreader.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class MyProgressDialogFragment extends DialogFragment {

    /**
     * Created by the first onCreateDialog call and reused by later calls on the same instance.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Dismisses the progress dialog shown under the tag "progress", if there is one. It is looked
     * up by tag, since after a restart the dialog is the restored one.
     */
    public static void dismiss(FragmentManager fragmentManager) {
        DialogFragment progress = (DialogFragment) fragmentManager.findFragmentByTag("progress");
        if (progress != null)
            progress.dismiss();
    }

    public static MyProgressDialogFragment newInstance(String message) {
        MyProgressDialogFragment instance = new MyProgressDialogFragment();

        Bundle args = new Bundle();
        // Stored in the arguments rather than a field, so it outlives the fragment being
        // recreated.
        args.putString("message", message);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // A repeated call on the same instance returns the existing dialog instead of building a
        // second one.
        if(this.progressDialog != null) {
            return this.progressDialog;
        } else {
            String message = getArguments().getString("message");
            this.progressDialog = new ProgressDialog(getActivity());

            this.progressDialog.setMessage(message);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            return this.progressDialog;
        }
    }

    @Override
    public Dialog getDialog() {
        // Returns the cached dialog, which is null until onCreateDialog has run.
        return this.progressDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
