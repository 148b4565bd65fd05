/*
 * Asks the user to confirm removing one ID folder, named by the arguments bundle under the key in
 * R.string.kw_directory_name. On OK it deletes the IdDirectory rows with that name, sets the
 * Directory column to null on every FavoriteId filed under it, and shows a toast. It then notifies
 * the caller in one of two ways: a target fragment gets onActivityResult with RESULT_OK, and
 * otherwise the host activity's OnOkBtnClickListener is called. onAttach checks that the activity
 * implements the interface when no target fragment is set. Cancel does nothing beyond the dialog's
 * own dismissal.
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
 * Arguments must be set before showing, since onCreateDialog reads the folder name from
 * getArguments() without a null check.
 */
public class DeleteIdDirectoryDialog extends DialogFragment {

  /**
   * Callback for an activity host; a fragment host is notified through onActivityResult instead.
   */
  public interface OnOkBtnClickListener {
    void onOkClickedInDeleteDirectory();
  }
  /**
   * Assigned only when onAttach finds no target fragment; the OK handler reads it only when
   * getTargetFragment() returns null.
   */
  private DeleteIdDirectoryDialog.OnOkBtnClickListener mListener;
  // Activity にアタッチされた時に呼び出される
  @Override
  public void onAttach(Activity activity){
    // 親クラスの同名メソッドの呼び出し
    super.onAttach(activity);
    // 呼び出し元が fragment かどうか
    if(getTargetFragment() == null) {
      //　activity が呼び出し元の場合は OnOkBtnClickListener がインプリメントされているかどうか
      if( !(activity instanceof DeleteIdDirectoryDialog.OnOkBtnClickListener)) {
        // Failing here means a host without the callback breaks as soon as the dialog attaches,
        // not later when OK is pressed.
        throw new ClassCastException("activity" + " が OnOkBtnClickListener を実装していません.");
      }
      mListener = (DeleteIdDirectoryDialog.OnOkBtnClickListener) activity;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    
    // The same name is used for the title and for both queries, so it must match IdDirectory.Name
    // and FavoriteId.Directory exactly.
    final String delDirName = args.getString(getString(R.string.kw_directory_name));

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
    // Get the layout inflater
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Reuses the shared optionmenu_default layout, which holds a toolbar and a message view.
    View layout = inflater.inflate(R.layout.optionmenu_default, (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_default));
    alertDialog.setView(layout);
    Toolbar toolbar = (Toolbar)layout.findViewById(R.id.optionmenu_toolbar);
    // For a folder named "Work" the title reads the DeleteIdDirectory_title string, then " :
    // Work".
    toolbar.setTitle(getString(R.string.DeleteIdDirectory_title) + " : " + delDirName);
    TextView textView = (TextView) layout.findViewById(R.id.optionmenu_textview);
    textView.setText(getString(R.string.DeleteIdDirectory_text));

    // OKボタン押下時の実装
    alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // フォルダを削除します
        getIdDirectoryDao(getActivity()).queryBuilder().where(IdDirectoryDao.Properties.Name.eq(delDirName)).buildDelete().executeDeleteWithoutDetachingEntities();

        // お気に入りIDのフォルダ列をnullにします
        List<FavoriteId> idList = getFavoriteIdDao(getActivity()).queryBuilder().where(FavoriteIdDao.Properties.Directory.eq(delDirName)).list();
        // The IDs are kept but left without a folder, so they appear in the list
        // DeleteMultiIDDialog builds when it gets no folder name.
        for(FavoriteId id : idList){
          id.setDirectory(null);
        }
        // The folder delete above and this update run as separate operations, so the folder row is
        // already gone when the IDs are rewritten.
        getFavoriteIdDao(getActivity()).updateInTx(idList);

        showToast(getString(R.string.DeleteIdDirectory_deleted));

        // 読み出し元フラグメントの onActivityResult() を呼び出す
        if (getTargetFragment() != null) {
          // The request code is the one given to setTargetFragment, and no data Intent is passed.
          getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        } else {
          // 呼び出し元がアクティビティの場合、インタフェースのコールバックメソッド呼び出し
          mListener.onOkClickedInDeleteDirectory();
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
   * Uses LENGTH_LONG so the confirmation stays visible after the dialog closes.
   */
  private void showToast(String strToShow) {
    Toast.makeText(getActivity(), strToShow, Toast.LENGTH_LONG).show();
  }

  /**
   * Requires the application object to be MyApplication, which holds the shared DaoSession.
   */
  private static FavoriteIdDao getFavoriteIdDao(Context context){
    return ((MyApplication)context.getApplicationContext()).getDaoSession().getFavoriteIdDao();
  }
  private static IdDirectoryDao getIdDirectoryDao(Context context){
    return ((MyApplication)context.getApplicationContext()).getDaoSession().getIdDirectoryDao();
  }
}
