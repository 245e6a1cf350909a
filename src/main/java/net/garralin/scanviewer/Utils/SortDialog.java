/*
 * Shows a small undimmed popup with four radio buttons at the top end of the screen for choosing
 * the list sort order; the option numbers 0 to 3 match the sort modes of FileNameComparator. The
 * constructor stores the current option, and onCreate builds the view and checks that option's
 * button. A click stores the new option, reports it to the callback only when it changed, and then
 * closes the dialog.
 */
package net.garralin.scanviewer.Utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import net.garralin.scanviewer.R;

public class SortDialog extends Dialog implements View.OnClickListener {

    private View anchorView = null;
    private ResultCallback listener = null;
    private int selectedOption = 0;
    private int titleRes = R.string.action_sort;

    public SortDialog(Context context, View anchorView, int selectedOption, ResultCallback listener) {
        super(context);
        this.selectedOption = selectedOption;
        this.anchorView = anchorView;
        this.listener = listener;
    }

    /**
     * An option outside 0 to 3 leaves every button unchecked.
     */
    private void checkSelectedOption() {
        RadioButton selectedRadioButton = null;
        switch (this.selectedOption) {
            case 0:
                selectedRadioButton = findViewById(R.id.rbNameAsc);
                break;
            case 1:
                selectedRadioButton = findViewById(R.id.rbNameDesc);
                break;
            case 2:
                selectedRadioButton = findViewById(R.id.rbDateAsc);
                break;
            case 3:
                selectedRadioButton = findViewById(R.id.rbDateDesc);
                break;
            default:
                break;
        }
        if (selectedRadioButton != null) {
            selectedRadioButton.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        int prevOption = this.selectedOption;
        switch (view.getId()) {
            case R.id.rbNameAsc:
                this.selectedOption = 0;
                break;
            case R.id.rbNameDesc:
                this.selectedOption = 1;
                break;
            case R.id.rbDateAsc:
                this.selectedOption = 2;
                break;
            case R.id.rbDateDesc:
                this.selectedOption = 3;
                break;
            default:
                break;
        }
        // Clicking the button that is already selected just dismisses the dialog, with no
        // callback.
        if (prevOption != this.selectedOption) {
            if (listener != null) {
                listener.onResult(this.selectedOption);
            }
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sort);
        TextView titleText = findViewById(R.id.tvTitle);
        titleText.setText(this.titleRes);
        RadioButton radioButton = findViewById(R.id.rbNameAsc);
        radioButton.setOnClickListener(this);
        radioButton = findViewById(R.id.rbNameDesc);
        radioButton.setOnClickListener(this);
        radioButton = findViewById(R.id.rbDateAsc);
        radioButton.setOnClickListener(this);
        radioButton = findViewById(R.id.rbDateDesc);
        radioButton.setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP | Gravity.END);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (this.anchorView == null) {
                // Without an anchor the popup sits just below the status bar; otherwise its top
                // follows the anchor's vertical position in the window, minus the status bar
                // height.
                lp.y = ImageUtils.statusBarHeight;
            } else {
                int[] anchorPos = new int[2];
                this.anchorView.getLocationInWindow(anchorPos);
                lp.y = anchorPos[1] - ImageUtils.statusBarHeight;
            }
            // Clears the dim flag so the list behind stays fully visible while the popup is open.
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
        }
        checkSelectedOption();
    }

    @Override
    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }
}
