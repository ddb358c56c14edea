package com.eldaren.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.QianDaoJiLuM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month of the sign-in calendar: the week days, then the days of the month, the signed ones
 * circled. The shown month is shared by every card, because CarlendarActivity pages through three
 * of them and slides whichever comes into view; it starts on the current month when a card is made.
 */
public class CalendarCard extends View {

    public interface OnCellClickListener {
        void changeDate(CustomDate date);
    }

    /**
     * Sunday first, so column i matches DAY_OF_WEEK - 1 of the days drawn under it.
     */
    private static final String WEEK = "日一二三四五六";
    /** The first day of the shown month. */
    private static Calendar shown;

    private final OnCellClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<QianDaoJiLuM.QianDaoJiLuInfo> qiandaoList = new ArrayList<QianDaoJiLuM.QianDaoJiLuInfo>();

    public CalendarCard(Context context, OnCellClickListener listener) {
        super(context);
        this.listener = listener;
        // Each new card resets the shared month to the current month, also for cards already
        // showing.
        shown = Calendar.getInstance();
        shown.set(Calendar.DAY_OF_MONTH, 1);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the month before. */
    public void leftSlide() {
        slide(-1);
    }

    /** Shows the month after. */
    public void rightSlide() {
        slide(1);
    }

    private void slide(int months) {
        shown.add(Calendar.MONTH, months);
        // The listener gets month 1 to 12, which is Calendar's 0-based month plus one, and always
        // day 1.
        listener.changeDate(new CustomDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1, 1));
        invalidate();
    }

    /** The sign-ins of the shown month ("yyyy-MM-dd" each). */
    public void setQiandaoList(List<QianDaoJiLuM.QianDaoJiLuInfo> list) {
        // The list is kept as given, not copied.
        qiandaoList = list;
        invalidate();
    }

    private boolean signed(String date) {
        for (QianDaoJiLuM.QianDaoJiLuInfo info : qiandaoList) {
            if (date.equals(info.getDate())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Seven columns, and seven rows: the week-day row, then up to six weeks.
        float w = getWidth() / 7f;
        float h = getHeight() / 7f;
        paint.setTextSize(h / 2.5f);
        paint.setColor(getResources().getColor(R.color.tv_gray));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK.substring(i, i + 1), (i + 0.5f) * w, 0.6f * h, paint);
        }
        String month = String.format("%04d-%02d-", shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1);
        // The column of day 1: 0 for Sunday to 6 for Saturday.
        int first = shown.get(Calendar.DAY_OF_WEEK) - 1;
        for (int day = 1; day <= shown.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            // A month starting on Wednesday has first = 3, so day 1 is cell 3 and day 5 is cell 7,
            // the first column of the second week row; row r is centred at (r + 1.5) * h, below
            // the week-day row.
            int cell = first + day - 1;
            float x = (cell % 7 + 0.5f) * w;
            float y = (cell / 7 + 1.5f) * h;
            // The key is zero-padded like the "yyyy-MM-dd" sign-in dates, since only exact text
            // matches.
            if (signed(month + String.format("%02d", day))) {
                paint.setColor(getResources().getColor(R.color.App_Red));
                canvas.drawCircle(x, y, Math.min(w, h) * 0.4f, paint);
                paint.setColor(getResources().getColor(R.color.White));
            } else {
                paint.setColor(getResources().getColor(R.color.Grag));
            }
            // Lowers the baseline by a third of the text size so the number sits about centred on
            // y.
            canvas.drawText(String.valueOf(day), x, y + paint.getTextSize() / 3, paint);
        }
    }
}
