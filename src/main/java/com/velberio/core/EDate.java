/*
 * Holds a year, a zero-based month and a day read from "year/month/day" text, where the month in
 * the text is one-based. setValue and parse read that text, getLabel writes it back with two-digit
 * month and day, and compareTo orders two dates field by field. setToToday and setCurrentFrom fill
 * the fields from the current Calendar.
 */
package com.velberio.core;

import android.widget.Button;

import java.util.Calendar;

public class EDate {
	private static final String SEPARATOR = "/";
	private int id;
	private int year;
	private int month = -1;//-1 when unset, otherwise between 0 and 11
	private int day;

	private boolean userChanged;

	/**
	 * Unlike parse, resets month and day to zero before reading, so "2020" alone gives the label
	 * "2020/01".
	 */
	public void setValue(String date, Button valueButton) {
		if (!Util.isNull(date)) {
			String[] arr = date.split(SEPARATOR);
			if (arr != null) {
				int len = arr.length;
				if (len > 0) {
					year = Util.toInt(arr[0]);
					month = 0;
					day = 0;
					if (len > 1) {
						// The month text is one-based, as getLabel prints it.
						month = Util.toInt(arr[1]) - 1;
						if (len > 2) {
							day = Util.toInt(arr[2]);
						}
					}
					valueButton.setText(getLabel());
				}
			}
		}
	}

	/**
	 * Returns a negative, zero or positive number; the year decides first, so 2020/12/31 against
	 * 2021/01/01 gives -1.
	 */
	public int compareTo(EDate another){
		int diff = getYear() - another.getYear();
		if(diff == 0){
			diff = getMonth() - another.getMonth();
			if(diff == 0){
				diff = getDay() - another.getDay();
			}
		}
		
		return diff;
	}
	
	public void setToToday(){
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
	}
	
	/**
	 * type is a Calendar field; for example Calendar.DATE with -7 sets the date one week before
	 * today.
	 */
	public void setCurrentFrom(int type, int number){
		Calendar c = Calendar.getInstance();
		c.add(type, number);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
	}
	
	/**
	 * Fields absent from the text keep their current values, unlike setValue.
	 */
	public void parse(String date) {
		if (!Util.isNull(date)) {
			String[] arr = date.split(SEPARATOR);
			if (arr != null) {
				int len = arr.length;
				if (len > 0) {
					setYear(Util.toInt(arr[0]));
					if (len > 1) {
						setMonth(Util.toInt(arr[1]) - 1);
						if (len > 2) {
							setDay(Util.toInt(arr[2]));
						}
					}
				}
			}
		}
	}

	/**
	 * Example: year 2021, month 2, day 5 gives "2021/03/05"; a month of -1 prints the year only,
	 * and a day of zero stops after the month.
	 */
	public String getLabel() {
		String t = "";

		t += getYear();
		if (getMonth() >= 0) {
			t += SEPARATOR;
			t += add(getMonth() + 1);
			if (getDay() > 0) {
				t += SEPARATOR;
				t += add(getDay());
			}
		}

		return t;
	}

	/**
	 * Pads one-digit values with a leading zero, e.g. 3 becomes "03".
	 */
	private String add(int val) {
		if (val < 10)
			return "0" + val;
		return val + "";
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isUserChanged() {
		return userChanged;
	}

	public void setUserChanged(boolean userChanged) {
		this.userChanged = userChanged;
	}
}
