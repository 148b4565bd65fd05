/*
 * Lets the user pick several favorite IDs from one folder and delete them together. The folder
 * comes from the R.string.kw_directory_name argument; a null name selects IDs with no folder.
 * Matching IDs are loaded once, newest Date first, and shown as checkboxes in a scrolling vertical
 * list, each tagged with its screen name. On OK the same loaded list is walked, each checkbox is
 * found by its tag, checked IDs are deleted in one transaction, and a toast is shown. The caller
 * is notified by onActivityResult on a target fragment or, failing that, by the activity's
 * OnOkBtnClickListener.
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

import greendao.FavoriteId;
import greendao.FavoriteIdDao;

import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;

/**
 * Arguments are required even for the no-folder case, because getArguments() is read without a
 * null check.
 */
public class DeleteMultiIDDialog extends DialogFragment {

  /**
   * Implemented by an activity host that has no target fragment set.
   */
  public interface OnOkBtnClickListener {
    void onOkClickedInDeleteMultiID();
  }
  /**
   * Set in onAttach only for an activity host; the OK handler uses it only when no target fragment
   * exists.
   */
  private DeleteMultiIDDialog.OnOkBtnClickListener mListener;
  // Activity にアタッチされた時に呼び出される
  @Override
  public void onAttach(Activity activity){
    // 親クラスの同名メソッドの呼び出し
    super.onAttach(activity);
    // 呼び出し元が fragment かどうか
    if(getTargetFragment() == null) {
      //　activity が呼び出し元の場合は OnOkBtnClickListener がインプリメントされているかどうか
      if( !(activity instanceof DeleteMultiIDDialog.OnOkBtnClickListener)) {
        // Rejecting the activity here stops a host without the callback from attaching.
        throw new ClassCastException("activity" + " が OnOkBtnClickListener を実装していません.");
      }
      mListener = (DeleteMultiIDDialog.OnOkBtnClickListener) activity;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState){
    super.onCreateDialog(savedInstanceState);
    Bundle args = getArguments();

    final String directoryName = args.getString(getString(R.string.kw_directory_name));

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
    // タイトル
    alertDialog.setTitle(getString(R.string.DeleteMultiIdDialog_title));
    final ScrollView scrollView = new ScrollView(getActivity());
    final LinearLayout layout = new LinearLayout(getActivity());
    layout.setOrientation(LinearLayout.VERTICAL);
    // Kept final so the OK handler can walk the same rows that produced the checkboxes.
    final List<FavoriteId> list;
    // A name selects that folder's IDs; null selects the IDs whose folder was cleared, for example
    // by DeleteIdDirectoryDialog.
    if(directoryName != null) {
      list = getFavoriteIdDao(getActivity()).queryBuilder()
              .where(FavoriteIdDao.Properties.Directory.eq(directoryName))
              .orderDesc(FavoriteIdDao.Properties.Date).list();
    } else {
      list = getFavoriteIdDao(getActivity()).queryBuilder()
              .where(FavoriteIdDao.Properties.Directory.isNull())
              .orderDesc(FavoriteIdDao.Properties.Date).list();
    }
    // Each ID gets one checkbox, labelled name@screenname, in the Date order of the query.
    for(FavoriteId id : list) {
      CheckBox chkBox = new CheckBox(getActivity());
      chkBox.setText(id.getName() + "@" + id.getScreenname());
      // The tag is how the OK handler finds this checkbox again, so it must be the same value
      // looked up there.
      chkBox.setTag(id.getScreenname());
      layout.addView(chkBox);
    }
    scrollView.addView(layout);
    // The ScrollView keeps long lists reachable inside the dialog.
    alertDialog.setView(scrollView);

    // OKボタン押下時の実装
    alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        List<FavoriteId> deleteList = new ArrayList<FavoriteId>();
        for(FavoriteId id : list) {
          // findViewWithTag matches tags by equals and returns the first match in the layout.
          CheckBox chk = (CheckBox) layout.findViewWithTag(id.getScreenname());
          if(chk.isChecked()){
            deleteList.add(id);
          }
        }

        // With nothing checked this is called with an empty list, and the toast and callback still
        // follow.
        getFavoriteIdDao(getActivity()).deleteInTx(deleteList);

        showToast(getString(R.string.DeleteMultiIdDialog_msg_deleted));

        // 読み出し元フラグメントの onActivityResult() を呼び出す
        if (getTargetFragment() != null) {
          // Notifies a target fragment with RESULT_OK and no data.
          getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        } else {
          // 呼び出し元がアクティビティの場合、インタフェースのコールバックメソッド呼び出し
          mListener.onOkClickedInDeleteMultiID();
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
   * Requires the application to be MyApplication so its DaoSession can be reached.
   */
  private static FavoriteIdDao getFavoriteIdDao(Context context){
    return ((MyApplication)context.getApplicationContext()).getDaoSession().getFavoriteIdDao();
  }
}
