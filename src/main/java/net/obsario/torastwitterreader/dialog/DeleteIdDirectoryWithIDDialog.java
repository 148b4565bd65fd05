/*
 * Asks the user to confirm removing one ID folder together with every favorite ID filed under it.
 * The folder name comes from the arguments bundle under the R.string.kw_directory_name key. On OK
 * it deletes the matching IdDirectory rows, loads the FavoriteId rows whose Directory equals that
 * name and deletes them in one transaction, and then shows a toast. It reports back through
 * onActivityResult when a target fragment is set, and otherwise through the host activity's
 * OnOkBtnClickListener, which onAttach requires in that case.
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

import greendao.FavoriteId;
import greendao.FavoriteIdDao;
import greendao.IdDirectoryDao;

import java.util.List;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;

/**
 * Arguments must be supplied before the dialog is shown, because the folder name is read from
 * getArguments() directly.
 */
public class DeleteIdDirectoryWithIDDialog extends DialogFragment {

  /**
   * Implemented by an activity host; its method name differs from DeleteIdDirectoryDialog's, so
   * one activity can implement both.
   */
  public interface OnOkBtnClickListener {
    void onOkClickedInDeleteDirectoryWithId();
  }
  /**
   * Left null when a target fragment exists at attach time; only the activity branch of the OK
   * handler uses it.
   */
  private DeleteIdDirectoryWithIDDialog.OnOkBtnClickListener mListener;
  // Activity にアタッチされた時に呼び出される
  @Override
  public void onAttach(Activity activity){
    // 親クラスの同名メソッドの呼び出し
    super.onAttach(activity);
    // 呼び出し元が fragment かどうか
    if(getTargetFragment() == null) {
      //　activity が呼び出し元の場合は OnOkBtnClickListener がインプリメントされているかどうか
      if( !(activity instanceof DeleteIdDirectoryWithIDDialog.OnOkBtnClickListener)) {
        // Checked at attach so a missing callback surfaces when the dialog is shown rather than on
        // confirmation.
        throw new ClassCastException("activity" + " が OnOkBtnClickListener を実装していません.");
      }
      mListener = (DeleteIdDirectoryWithIDDialog.OnOkBtnClickListener) activity;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();

    // The name must equal both IdDirectory.Name and FavoriteId.Directory for the two deletions to
    // hit the same folder.
    final String delDirName = args.getString(getString(R.string.kw_directory_name));

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
    // Get the layout inflater
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    // Same shared layout as the other confirmation dialogs; only the title and message strings
    // differ.
    View layout = inflater.inflate(R.layout.optionmenu_default, (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_default));
    alertDialog.setView(layout);
    Toolbar toolbar = (Toolbar)layout.findViewById(R.id.optionmenu_toolbar);
    // A folder "Work" gives the DeleteDirectoryWithId_title text, then " : Work" in the toolbar.
    toolbar.setTitle(getString(R.string.DeleteDirectoryWithId_title) + " : " + delDirName);
    TextView textView = (TextView) layout.findViewById(R.id.optionmenu_textview);
    textView.setText(getString(R.string.DeleteDirectoryWithId_text));
    // OKボタン押下時の実装
    alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // フォルダを削除します
        getIdDirectoryDao(getActivity()).queryBuilder().where(IdDirectoryDao.Properties.Name.eq(delDirName)).buildDelete().executeDeleteWithoutDetachingEntities();

        // お気に入りIDを削除します
        List<FavoriteId> idList = getFavoriteIdDao(getActivity()).queryBuilder().where(FavoriteIdDao.Properties.Directory.eq(delDirName)).list();
        // The IDs are loaded first and then deleted as entities in one transaction; an empty
        // folder yields an empty list and nothing is removed.
        getFavoriteIdDao(getActivity()).deleteInTx(idList);

        // The toast is shown whether or not any rows matched.
        showToast(getString(R.string.DeleteDirectoryWithId_deleted));

        // 読み出し元フラグメントの onActivityResult() を呼び出す
        if (getTargetFragment() != null) {
          // The target fragment's onActivityResult is called directly, with the stored request
          // code and no data.
          getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        } else {
          // 呼び出し元がアクティビティの場合、インタフェースのコールバックメソッド呼び出し
          mListener.onOkClickedInDeleteDirectoryWithId();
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
   * Shown on the activity so it outlives the dismissed dialog.
   */
  private void showToast(String strToShow) {
    Toast.makeText(getActivity(), strToShow, Toast.LENGTH_LONG).show();
  }

  /**
   * Both DAO lookups cast the application context to MyApplication to reach its DaoSession.
   */
  private static FavoriteIdDao getFavoriteIdDao(Context context){
    return ((MyApplication)context.getApplicationContext()).getDaoSession().getFavoriteIdDao();
  }
  private static IdDirectoryDao getIdDirectoryDao(Context context){
    return ((MyApplication)context.getApplicationContext()).getDaoSession().getIdDirectoryDao();
  }
}
