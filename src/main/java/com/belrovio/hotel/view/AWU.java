/*
 * Builds a date picker and an optional time picker in a Dialog, bounded by start and end. show
 * seeds the pickers with a clamped time and applies the display setters, so those setters must
 * come before show. OK turns the pickers back into milliseconds, clamps the result, dismisses the
 * dialog and then calls the ResultHandler.
 */
package com.belrovio.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.belrovio.hotel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Wake-up date-time picker dialog. Times are "yyyy-MM-dd HH:mm"; the confirmed time is kept between
 * start and end and handed to the ResultHandler in milliseconds (seconds are 0).
 */
public class AWU {

    public interface ResultHandler {
        void handle(long time);
    }

    private final Dialog mDialog;
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private final long mStart, mEnd;
    private boolean mShowPreciseTime = true;
    private boolean mShowAnim = true;

    public AWU(Context context, ResultHandler handler, String start, String end) {
        // A null or unparsable start means now; a bad end falls back to start, and end is never
        // set below start.
        mStart = parse(start, System.currentTimeMillis());
        mEnd = Math.max(mStart, parse(end, mStart));
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dlg_awu);
        mDatePicker = mDialog.findViewById(R.id.awu_date);
        mDatePicker.setMinDate(mStart);
        mDatePicker.setMaxDate(mEnd);
        mTimePicker = mDialog.findViewById(R.id.awu_time);
        mTimePicker.setIs24HourView(true);
        mDialog.findViewById(R.id.awu_cancel).setOnClickListener(v -> mDialog.dismiss());
        mDialog.findViewById(R.id.awu_ok).setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            // clear zeroes every field, so seconds and milliseconds are 0, and when the time is
            // hidden the result is midnight of the chosen day.
            c.clear();
            c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
            // Read at click time, so a change made after show still decides whether the time
            // pickers count.
            if (mShowPreciseTime) {
                c.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
                c.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
            }
            mDialog.dismiss();
            // The date picker bounds only the day, so a time outside the range is pulled back in:
            // with start at 09:30, picking 08:00 on that same day gives 09:30.
            handler.handle(clamp(c.getTimeInMillis()));
        });
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    // 是否显示时分；false 只选日期
    public void setCanShowPreciseTime(boolean show) {
        mShowPreciseTime = show;
    }

    public void setCanShowAnim(boolean show) {
        mShowAnim = show;
    }

    // 以 time 为初始值打开对话框
    public void show(String time) {
        Calendar c = Calendar.getInstance();
        // A null or unparsable time opens the dialog at start.
        c.setTimeInMillis(clamp(parse(time, mStart)));
        mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        mTimePicker.setVisibility(mShowPreciseTime ? View.VISIBLE : View.GONE);
        // A value of 0 turns the window animation off.
        mDialog.getWindow().setWindowAnimations(mShowAnim ? android.R.style.Animation_Dialog : 0);
        mDialog.show();
    }

    private long clamp(long time) {
        // Assumes mStart <= mEnd, which the constructor ensures.
        return Math.min(mEnd, Math.max(mStart, time));
    }

    private static long parse(String time, long fallback) {
        if (time == null) return fallback;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }
}
