/*
 * Asks the user to confirm deleting one favorite word, passed in the arguments under the literal
 * key "deleteword". The word appears in the toolbar title of the shared optionmenu_default layout.
 * On OK it deletes every FavoriteWord row whose Word equals it, using a query delete, then shows a
 * toast. If a target fragment is set, it also calls that fragment's onActivityResult with
 * RESULT_OK.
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

import greendao.FavoriteWordDao;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;

/**
 * Callers must set arguments with the "deleteword" key before showing the dialog.
 */
public class DeleteWordDialog extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState){
    super.onCreateDialog(savedInstanceState);

    // This key is a literal string, unlike the resource-based keys in the folder dialogs.
    final String deleteWord = getArguments().getString("deleteword");

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(),  R.style.MyDialogTheme);
    // Get the layout inflater
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.optionmenu_default, (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_default));
    alertDialog.setView(layout);
    Toolbar toolbar = (Toolbar)layout.findViewById(R.id.optionmenu_toolbar);
    // For the word "rain" the title is the DeleteWord_title text followed by " : rain".
    toolbar.setTitle(getString(R.string.DeleteWord_title) + " : " + deleteWord);
    TextView textView = (TextView) layout.findViewById(R.id.optionmenu_textview);
    textView.setText(getString(R.string.DeleteWord_text));

    // OKボタン押下時の実装
    alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The delete runs as a bulk query on the Word column, so every row equal to the word goes
        // and no entities are loaded first.
        getFavoriteWordDao(getContext()).queryBuilder().where(FavoriteWordDao.Properties.Word.eq(deleteWord)).buildDelete().executeDeleteWithoutDetachingEntities();

        // The toast shows even if no row matched.
        showToast(getString(R.string.DeleteWord_msg_deleted));

        // 読み出し元フラグメントの onActivityResult() を呼び出す
        if (getTargetFragment() != null) {
          // No listener exists here, so only a target fragment is notified.
          getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
      }
    });
    // Cancel ボタンイベント
    alertDialog.setNegativeButton(getString(R.string.main_optionmenu_btn_cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    return alertDialog.create();
  }

  private void showToast(String strToShow) {
    Toast.makeText(getActivity(), strToShow, Toast.LENGTH_LONG).show();
  }

  /**
   * Requires the application object to be MyApplication for its DaoSession.
   */
  private static FavoriteWordDao getFavoriteWordDao(Context context){
    return ((MyApplication)context.getApplicationContext()).getDaoSession().getFavoriteWordDao();
  }
}
