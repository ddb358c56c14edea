package com.eldaren.calendar;

/** A day of the calendar (month 1 to 12). */
public class CustomDate {
    public int year;
    public int month;
    public int day;

    /**
     * No field is checked; CalendarCard always passes day 1.
     */
    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
