/*
 * Lets the user pick one of four image display options, which are read and written through
 * MyPreferenceManager. onCreateDialog inflates the option layout and checks the radio button whose
 * resource integer equals the saved option. The OK handler writes back the integer that matches
 * whichever button is checked. Nothing is saved on cancel.
 */
package net.obsario.torastwitterreader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import net.obsario.torastwitterreader.R;
import net.obsario.torastwitterreader.utils.MyPreferenceManager;

public class ShowImageOptionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        //パラメータ用のxmlファイルからviewを生成
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.optionmenu_main_showimageoption
                , (ViewGroup) getActivity().findViewById(R.id.root_optionmenu_imageoption));
        ((Toolbar)layout.findViewById(R.id.toolbar)).setTitle(
                getString(R.string.ShowImageOption_title));

        alertDialog.setView(layout);

        //オプションをセット
        final RadioGroup group = (RadioGroup)layout.findViewById(R.id.option_radiogroup_showimage);
        // Each branch compares the saved value with one of the four OPTION_SHOW_IMAGE_OPTION
        // integers. If it equals none of them, no button starts checked.
        if(MyPreferenceManager.getImageOption(getActivity()) ==
                getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION1)) {
            group.check(R.id.option_radiobutton_showimage1);
        } else if(MyPreferenceManager.getImageOption(getActivity()) ==
                getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION2)) {
            group.check(R.id.option_radiobutton_showimage2);
        } else if(MyPreferenceManager.getImageOption(getActivity()) ==
                getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION3)) {
            group.check(R.id.option_radiobutton_showimage3);
        } else if(MyPreferenceManager.getImageOption(getActivity()) ==
                getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION4)) {
            group.check(R.id.option_radiobutton_showimage4);
        }

        // Button ids map one to one onto the same option integers as above, so a saved value
        // brings back the same button the next time the dialog opens.
        alertDialog.setPositiveButton(getString(R.string.main_optionmenu_btn_ok)
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // If no button is checked, getCheckedRadioButtonId returns -1, no branch
                        // matches, and the stored option is left unchanged.
                        if (group.getCheckedRadioButtonId() == R.id.option_radiobutton_showimage1) {

                            MyPreferenceManager.setImageOption(getActivity()
                                    , getResources()
                                    .getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION1));

                        } else if (group.getCheckedRadioButtonId() == R.id.option_radiobutton_showimage2) {

                            MyPreferenceManager.setImageOption(getActivity()
                                    , getResources()
                                    .getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION2));

                        } else if (group.getCheckedRadioButtonId() == R.id.option_radiobutton_showimage3) {

                            MyPreferenceManager.setImageOption(getActivity()
                                    , getResources()
                                    .getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION3));

                        } else if (group.getCheckedRadioButtonId() == R.id.option_radiobutton_showimage4) {

                            MyPreferenceManager.setImageOption(getActivity()
                                    , getResources()
                                    .getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION4));

                        }
                    }
                });

        // Cancel closes without saving; radio changes are lost because only the OK handler reads
        // the group.
        alertDialog.setNegativeButton(getString(R.string.main_optionmenu_btn_cancel)
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        return alertDialog.create();
    }

    protected void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}
