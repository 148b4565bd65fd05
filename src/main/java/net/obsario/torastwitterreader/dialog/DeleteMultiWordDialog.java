/*
 * Lists every saved favorite word, newest Date first, as checkboxes in a scrolling vertical list,
 * each tagged with its word text. On OK the loaded list is walked again, each checkbox is found by
 * its tag, and the checked words are deleted in one transaction before a toast is shown. It
 * reports back only to a target fragment, through onActivityResult with RESULT_OK. With no target
 * fragment set, nothing is notified. It needs no arguments.
 */
package net.obsario.torastwitterreader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import greendao.FavoriteWord;
import greendao.FavoriteWordDao;

import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;

/**
 * There is no listener interface, so an activity host receives no callback.
 */
public class DeleteMultiWordDialog extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState){
    super.onCreateDialog(savedInstanceState);

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(),  R.style.MyDialogTheme);
    alertDialog.setTitle(getString(R.string.DeleteMultiWord_title));
    final ScrollView scrollView = new ScrollView(getActivity());
    final LinearLayout layout = new LinearLayout(getActivity());
    layout.setOrientation(LinearLayout.VERTICAL);
    // All words are loaded unfiltered, and the final list lets the OK handler revisit the same
    // entities.
    final List<FavoriteWord> list = getFavoriteWordDao(getActivity()).queryBuilder()
            .orderDesc(FavoriteWordDao.Properties.Date).list();
    for(FavoriteWord word : list) {
      CheckBox chkBox = new CheckBox(getActivity());
      chkBox.setText(word.getWord());
      // The word doubles as the tag, so the lookup in onClick depends on the same text.
      chkBox.setTag(word.getWord());
      layout.addView(chkBox);
    }
    scrollView.addView(layout);
    alertDialog.setView(scrollView);

    // OKボタン押下時の実装
    alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        List<FavoriteWord> deleteList = new ArrayList<FavoriteWord>();
        for(FavoriteWord word : list) {
          // The tag lookup returns the first view whose tag equals the word.
          CheckBox chk = (CheckBox) layout.findViewWithTag(word.getWord());
          if(chk.isChecked()){
            deleteList.add(word);
          }
        }

        // With no boxes checked the list is empty and nothing is removed, but the toast still
        // appears.
        getFavoriteWordDao(getActivity()).deleteInTx(deleteList);

        showToast(getString(R.string.DeleteMultiWord_msg_deleted));

        // 読み出し元フラグメントの onActivityResult() を呼び出す
        if (getTargetFragment() != null) {
          // Only a target fragment hears about the deletion; RESULT_OK is sent with no data.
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
   * Reaches the DaoSession through the application context, which must be MyApplication.
   */
  private static FavoriteWordDao getFavoriteWordDao(Context context){
    return ((MyApplication)context.getApplicationContext()).getDaoSession().getFavoriteWordDao();
  }
}
