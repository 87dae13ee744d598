/*
 * Shows the current hour and minute in a child TextView, in 24-hour or 12-hour form according to
 * the device setting. While the view is attached, a receiver listens for time ticks, time changes,
 * zone changes and configuration changes, and each broadcast rebuilds the text. Detaching
 * unregisters the receiver. The calendar is created on attach and the text view is found in
 * onFinishInflate, so updateTime needs both of those to have run first.
 */
package com.melsavio.phoenix_one.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Simple digital clock.
 */
public class Clock extends FrameLayout {

    /**
     * This is assigned in onFinishInflate. Before inflation finishes it is null, and setTextColor
     * or updateTime would then throw.
     */
    public TextView timeText;
    /**
     * This is created in onAttachedToWindow and replaced by the receiver when the time zone
     * changes.
     */
    public Calendar calendar;

    public Clock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Clock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void updateTime() {
        final Date now = calendar.getTime();
        // A new formatter on each call picks up changes to the 24-hour setting. For 14:05, "H:mm"
        // gives 14:05 and "h:mm" gives 2:05.
        final SimpleDateFormat hm = DateFormat.is24HourFormat(getContext())
                ? new SimpleDateFormat("H:mm")
                : new SimpleDateFormat("h:mm");
        timeText.setText(hm.format(now));
    }

    public final void refreshTime() {
        // This moves the calendar to the present. updateTime on its own would reuse whatever
        // instant the calendar last held.
        calendar.setTimeInMillis(System.currentTimeMillis());
        updateTime();
    }

    public final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a zone change replaces the calendar. Every other action simply refreshes the
            // text against the existing zone.
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                final String tz = intent.getStringExtra(Intent.EXTRA_TIMEZONE);
                calendar = Calendar.getInstance(TimeZone.getTimeZone(tz));
            }
            refreshTime();
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        try {
            // Passing getHandler delivers onReceive through this view's Handler. A failure to
            // register is ignored, so the text would then only update on attach.
            getContext().registerReceiver(timeZoneReceiver, filter, null, getHandler());
        } catch (Exception e) {

        }

        // Each attach starts again from the default zone, so a zone taken from an earlier
        // broadcast is not kept.
        calendar = Calendar.getInstance(TimeZone.getDefault());

        refreshTime();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Unregistering a receiver that is not registered throws, for example when
            // registration on attach failed. That exception is swallowed here.
            getContext().unregisterReceiver(timeZoneReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        timeText = findViewById(R.id.dock_status_clock_hour_text);
    }

    public void setTextColor(ColorStateList colorStateList) {
        timeText.setTextColor(colorStateList);
    }
}
