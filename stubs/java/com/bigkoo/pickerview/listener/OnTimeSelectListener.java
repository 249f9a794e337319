// Stand-in for com.bigkoo.pickerview.listener.OnTimeSelectListener of Android-PickerView (not
// served), written from this project's callers: told the date chosen with the confirm button.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
