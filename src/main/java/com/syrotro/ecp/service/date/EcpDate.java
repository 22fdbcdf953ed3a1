package com.syrotro.ecp.service.date;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * A point in time of the platform, convertible to the JDBC and java.util date types.
 */
public class EcpDate implements Serializable {

	private static final long serialVersionUID = 1L;

	private long time;

	/** Now. */
	public EcpDate() {
		this(System.currentTimeMillis());
	}

	public EcpDate(Date date) {
		this(date.getTime());
	}

	private EcpDate(long time) {
		this.time = time;
	}

	public Timestamp toTimestamp() {
		return new Timestamp(time);
	}

	public Date toDate() {
		return new Date(time);
	}

	public Time toTime() {
		return new Time(time);
	}

	/** Moves this date by the given number of days (negative goes back), in the local calendar. */
	public void addDay(int days) {
		Calendar calendar = toCalendar();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		time = calendar.getTimeInMillis();
	}

	public int getYear() {
		return toCalendar().get(Calendar.YEAR);
	}

	/** The month, 1-12. */
	public int getMonth() {
		return toCalendar().get(Calendar.MONTH) + 1;
	}

	/** The day of the month, 1-31. */
	public int getDay() {
		return toCalendar().get(Calendar.DAY_OF_MONTH);
	}

	/** The hour of the day, 0-23. */
	public int getHour() {
		return toCalendar().get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return toCalendar().get(Calendar.MINUTE);
	}

	public int getSecond() {
		return toCalendar().get(Calendar.SECOND);
	}

	private Calendar toCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EcpDate && ((EcpDate) obj).time == time;
	}

	@Override
	public int hashCode() {
		return (int) (time ^ (time >>> 32));
	}

	@Override
	public String toString() {
		return toTimestamp().toString();
	}
}
