/*
 * Builds a bottom sheet with a NumberPicker over a fixed set of minute choices merged with the
 * caller's current value, and passes the chosen value back through OnItemPickerListener when Done
 * is tapped. The constructor only stores its arguments; each pickerDialogShow call rebuilds the
 * choices and the sheet.
 */
package com.zaldelix.handigoconcierge.configuration;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.NumberPicker;

import com.zaldelix.handigoconcierge.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Bottom sheet for choosing the reminder delay in minutes. Done answers the choice as plain
 * digits, e.g. "15".
 */
public class BottomDialogPickerTimeNotification {

    /**
     * Base choices. The current value is merged into them each time the sheet is shown.
     */
    private static final Integer[] MINUTES = {1, 5, 10, 15, 30, 45, 60};

    private Activity mActivity;
    private String mMinutes;
    private OnItemPickerListener mListener;

    /**
     * minutes is the current delay; it is preselected and added to the choices if missing.
     */
    public BottomDialogPickerTimeNotification(Activity activity, String minutes, OnItemPickerListener listener) {
        mActivity = activity;
        mMinutes = minutes;
        mListener = listener;
    }

    public void pickerDialogShow() {
        // The TreeSet keeps the choices sorted and drops a duplicate, e.g. a current value of 20
        // gives 1,5,10,15,20,30,45,60 with 20 at index 4, while 15 adds nothing.
        TreeSet<Integer> choices = new TreeSet<>(Arrays.asList(MINUTES));
        // mMinutes must be digits, surrounding spaces allowed; anything else makes Integer.valueOf
        // throw.
        Integer current = Integer.valueOf(mMinutes.trim());
        choices.add(current);
        List<Integer> minutes = new ArrayList<>(choices);
        final String[] values = new String[minutes.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(minutes.get(i));
        }

        final BottomSheetDialog dialog = new BottomSheetDialog(mActivity);
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_picker_time_notification, null);
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.number_picker);
        picker.setMinValue(0);
        // The picker works on indexes 0 to n − 1, and setDisplayedValues shows the string at each
        // index.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
        picker.setValue(minutes.indexOf(current));

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is read from values by index, so it is plain digits without spaces.
                mListener.onItemPicker(values[picker.getValue()]);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    public interface OnItemPickerListener {
        void onItemPicker(String minutes);
    }
}
