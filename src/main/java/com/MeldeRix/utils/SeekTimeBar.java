/*
 * A timeline view for timed playback. setPlayCoreAndParameters sets the range and the player.
 * Until it is called the range is 0 to 0, so the view draws only its background and ignores
 * touches. setTimeArea marks the recordings, and the player's setTime moves the cursor. A finished
 * drag calls seek, which restarts PlayerCore from the chosen time and moves playStart there, so
 * later setTime offsets count from the new start.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 录像时间轴: a ruler over the searched time range with the recorded spans marked and a cursor at
 * the playing time. Dragging the cursor and letting go plays on from the time under it.
 * setTime takes the player's time, in ms since the start of the current timed playback.
 */
public class SeekTimeBar extends View {
	/**
	 * One hour in milliseconds, the tick spacing for ranges of 12 hours or less.
	 */
	static final long HOUR = 3600 * 1000L;
	PlayerCore playerCore;
	TDateTime endTime;
	int type;
	String date = "";
	/* 时间轴范围、当前播放起点和游标，单位毫秒 */
	long rangeStart, rangeEnd, playStart, cursor;
	/**
	 * True from touch down until up or cancel; while it is set, setTime leaves the cursor under
	 * the finger.
	 */
	boolean isDragging;
	/**
	 * Each entry is {start, end} in ms, on the same scale as rangeStart and rangeEnd.
	 */
	List<long[]> areas = new ArrayList<long[]>();
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	public SeekTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setDate(String date) {
		this.date = date;
		invalidate();
	}

	public void setPlayCoreAndParameters(PlayerCore playerCore, TDateTime startTime,
			TDateTime endTime, int type) {
		this.playerCore = playerCore;
		this.endTime = endTime;
		this.type = type;
		rangeStart = toMillis(startTime);
		rangeEnd = toMillis(endTime);
		// Playback starts at the range start, so setTime offsets are added to it until a seek
		// moves it.
		playStart = rangeStart;
		cursor = rangeStart;
		invalidate();
	}

	/**
	 * The recordings found in the range, marked on the ruler.
	 */
	public void setTimeArea(List<TVideoFile> files) {
		areas.clear();
		for (TVideoFile f : files) {
			areas.add(new long[] {
					toMillis(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond),
					toMillis(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond) });
		}
		invalidate();
	}

	public void setTime(long time) {
		if (!isDragging) {
			// For example, playStart at 10:00:00 and time 90000 put the cursor at 10:01:30.
			cursor = playStart + time;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.DKGRAY);
		// With an empty or reversed range, toX would divide by zero or by a negative span, so only
		// the background is drawn.
		if (rangeEnd <= rangeStart) {
			return;
		}
		paint.setColor(Color.rgb(0x33, 0x99, 0xff));
		for (long[] area : areas) {
			// Recorded spans fill the lower two thirds of the bar; the hour ticks take the bottom
			// third.
			canvas.drawRect(toX(area[0]), h / 3, toX(area[1]), h, paint);
		}
		paint.setColor(Color.WHITE);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(rangeStart);
		// Rounds down to the whole hour. A range starting at 08:30 gives a first candidate of
		// 08:00, which the check below skips, so the first tick is 09:00.
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Ranges longer than 12 hours get a tick every 2 hours, so a 24-hour range shows 13 ticks
		// instead of 25.
		long step = (rangeEnd - rangeStart) > 12 * HOUR ? 2 * HOUR : HOUR;
		for (long t = c.getTimeInMillis(); t <= rangeEnd; t += step) {
			if (t >= rangeStart) {
				float x = toX(t);
				canvas.drawLine(x, h * 2 / 3, x, h, paint);
				c.setTimeInMillis(t);
				canvas.drawText(String.valueOf(c.get(Calendar.HOUR_OF_DAY)), x + 2, h * 2 / 3, paint);
			}
		}
		canvas.drawText(date + " " + timeFormat.format(new Date(cursor)), 4, paint.getTextSize(), paint);
		paint.setColor(Color.RED);
		float x = toX(cursor);
		canvas.drawRect(x - 2, 0, x + 2, h, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (rangeEnd <= rangeStart) {
			return false;
		}
		// The touch x is clamped to the view's width, then scaled to the range. On a 400 px view
		// showing 00:00 to 24:00, x = 100 maps to 06:00.
		long time = rangeStart + (long) ((rangeEnd - rangeStart)
				* Math.min(Math.max(event.getX() / getWidth(), 0f), 1f));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			isDragging = true;
			cursor = time;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			isDragging = false;
			cursor = time;
			seek(time);
			break;
		// A cancel drops the drag without seeking; the cursor stays where it was dragged until the
		// next setTime.
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			break;
		}
		return true;
	}

	/**
	 * Plays the range on from time.
	 */
	void seek(long time) {
		// Stored even without a player, so setTime offsets count from the new point.
		playStart = time;
		if (playerCore != null) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			TDateTime start = new TDateTime();
			start.iYear = c.get(Calendar.YEAR);
			// Calendar months are 0-based, while TDateTime months are 1-based.
			start.iMonth = c.get(Calendar.MONTH) + 1;
			start.iDay = c.get(Calendar.DAY_OF_MONTH);
			start.iHour = c.get(Calendar.HOUR_OF_DAY);
			start.iMinute = c.get(Calendar.MINUTE);
			start.iSecond = c.get(Calendar.SECOND);
			// The current stream is stopped before the timed playback restarts from start to the
			// same endTime and type.
			playerCore.Stop();
			playerCore.PlayTimeFile(start, endTime, type);
		}
		invalidate();
	}

	float toX(long time) {
		// A linear map from time to pixels. On a 480 px view showing 00:00 to 24:00, 06:00 maps to
		// x = 120.
		return (float) (time - rangeStart) * getWidth() / (rangeEnd - rangeStart);
	}

	static long toMillis(TDateTime t) {
		return toMillis(t.iYear, t.iMonth, t.iDay, t.iHour, t.iMinute, t.iSecond);
	}

	static long toMillis(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		// Converts the 1-based month to Calendar's 0-based month. The fields are read in the
		// default time zone, and milliseconds are cleared so equal fields give equal values.
		c.set(year, month - 1, day, hour, minute, second);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
