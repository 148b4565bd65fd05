/*
 * Lets the user type a user ID and opens that user's timeline. It inflates the shared
 * optionmenu_edittext layout and sets its toolbar title and prompt. On OK the text is trimmed: an
 * empty result shows a toast, and any other value starts ShowTimelineActivity with the ID as an
 * extra under the R.string.kw_userid key. Nothing is reported back to a caller.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.obsario.torastwitterreader.R;
import net.obsario.torastwitterreader.ShowTimelineActivity;

public class IDDirectInputDialog extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
    // Get the layout inflater
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The view is final because the OK handler reads the EditText from it when clicked.
    final View layout = inflater.inflate(R.layout.optionmenu_edittext, (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_edittext));

    Toolbar toolbar = (Toolbar)layout.findViewById(R.id.option_toolbar);
    toolbar.setTitle(getString(R.string.IdDirectInput_title));
    TextView textView = (TextView)layout.findViewById(R.id.option_textview);
    textView.setText(getString(R.string.IdDirectInput_text));

    alertDialog.setView(layout);
    // ボタンを設定
    alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Trimming means input of only spaces counts as empty.
        String userId = ((EditText)layout.findViewById(R.id.option_edittext)).getText().toString().trim();
        // On empty input the toast is the only response and no activity starts.
        if (userId.isEmpty()) {
          showToast(getString(R.string.IdDirectInput_msg_edittext_is_empty));
        } else {
          // 入力された ID のタイムラインを表示
          Intent intent = new Intent(getActivity(), ShowTimelineActivity.class);
          // ShowTimelineActivity must read the extra with the same R.string.kw_userid key.
          intent.putExtra(getString(R.string.kw_userid), userId);
          startActivity(intent);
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

  /**
   * Protected, unlike the private toast helpers in the other dialogs.
   */
  protected void showToast(String strToShow) {
    Toast.makeText(getActivity(), strToShow, Toast.LENGTH_LONG).show();
  }
}
