package com.quamera.ipc.widget.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamera.ipc.widget.calendarview.bean.DateBean;
import com.quamera.ipc.widget.calendarview.listener.OnPagerChangeListener;
import com.quamera.ipc.widget.calendarview.listener.OnSingleChooseListener;
import com.quamera.ttcam.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month pages (swiped) of day cells under a row of weekday names. Set the months shown, the days that
 * can be chosen, the first month, the chosen day and the days marked with a dot, then call init().
 * Tapping a day that can be chosen chooses it and tells the OnSingleChooseListener; a change of page
 * tells the OnPagerChangeListener the page's {year, month}.
 */
public class CalendarView extends ViewPager {
	private int[] startMonth, endMonth, initMonth;
	/** Days as yyyyMMdd numbers. */
	private int enableStart = 0, enableEnd = Integer.MAX_VALUE, chosen;
	private List<String> eventList = new ArrayList<String>();
	private OnPagerChangeListener pagerChangeListener;
	private OnSingleChooseListener singleChooseListener;
	private final int cellHeight;

	private final OnClickListener cellClick = new OnClickListener() {
		public void onClick(View v) {
			DateBean bean = (DateBean) v.getTag();
			chosen = key(bean.getSolar());
			restyle(CalendarView.this);
			if (singleChooseListener != null) {
				singleChooseListener.onSingleChoose(v, bean);
			}
		}
	};

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cellHeight = (int) (40 * getResources().getDisplayMetrics().density);
	}

	/** "yyyy.M" to "yyyy.M" */
	public CalendarView setStartEndDate(String start, String end) {
		startMonth = parse(start);
		endMonth = parse(end);
		return this;
	}

	/** "yyyy.M.d" to "yyyy.M.d": the only days that can be chosen. */
	public CalendarView setDisableStartEndDate(String start, String end) {
		enableStart = key(parse(start));
		enableEnd = key(parse(end));
		return this;
	}

	/** "yyyy.M": the month shown first. */
	public CalendarView setInitDate(String date) {
		initMonth = parse(date);
		return this;
	}

	/** "yyyy.M.d": the chosen day. */
	public CalendarView setSingleDate(String date) {
		chosen = key(parse(date));
		return this;
	}

	/** Days ("yyyyMMdd") marked with a dot; the list is read whenever cells are drawn. */
	public CalendarView setEventList(List<String> list) {
		eventList = list;
		return this;
	}

	public void setOnPagerChangeListener(OnPagerChangeListener listener) {
		pagerChangeListener = listener;
	}

	public void setOnSingleChooseListener(OnSingleChooseListener listener) {
		singleChooseListener = listener;
	}

	public void init() {
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				if (pagerChangeListener != null) {
					pagerChangeListener.onPagerChanged(month(position));
				}
			}
		});
		setAdapter(new PagerAdapter() {
			public int getCount() {
				return page(endMonth) + 1;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View view = monthView(month(position));
				container.addView(view);
				return view;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setCurrentItem(page(initMonth), false);
	}

	/** Shows that day's month and chooses the day (without telling the listener). */
	public void toSpecifyDate(int year, int month, int day) {
		chosen = key(new int[] { year, month, day });
		setCurrentItem(page(new int[] { year, month }), false);
		restyle(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(cellHeight * 7, MeasureSpec.EXACTLY));
	}

	private static int[] parse(String date) {
		String[] parts = date.split("\\.");
		int[] r = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			r[i] = Integer.parseInt(parts[i]);
		}
		return r;
	}

	private static int key(int[] day) {
		return day[0] * 10000 + day[1] * 100 + day[2];
	}

	private int page(int[] month) {
		return (month[0] - startMonth[0]) * 12 + month[1] - startMonth[1];
	}

	private int[] month(int page) {
		int m = startMonth[1] - 1 + page;
		return new int[] { startMonth[0] + m / 12, m % 12 + 1 };
	}

	private View monthView(int[] month) {
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = addRow(view);
		for (String name : getResources().getStringArray(R.array.views_week_days)) {
			addCell(row, name).setTextColor(getResources().getColor(R.color.text_grey_color));
		}
		Calendar c = Calendar.getInstance();
		c.set(month[0], month[1] - 1, 1);
		int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < 42; i++) {
			if (i % 7 == 0) {
				row = addRow(view);
			}
			int day = i - first + 1;
			if (day < 1 || day > days) {
				addCell(row, "");
				continue;
			}
			TextView cell = addCell(row, String.valueOf(day));
			cell.setTag(new DateBean(month[0], month[1], day));
			int k = key(new int[] { month[0], month[1], day });
			if (k >= enableStart && k <= enableEnd) {
				cell.setOnClickListener(cellClick);
			}
			style(cell);
		}
		return view;
	}

	private LinearLayout addRow(LinearLayout view) {
		LinearLayout row = new LinearLayout(getContext());
		view.addView(row, LayoutParams.MATCH_PARENT, cellHeight);
		return row;
	}

	private TextView addCell(LinearLayout row, String text) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		cell.setTextSize(15);
		row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		return cell;
	}

	/** Colours a day cell: chosen (white on blue), can be chosen (dark grey), cannot (light grey); a dot under marked days. */
	private void style(TextView cell) {
		int k = key(((DateBean) cell.getTag()).getSolar());
		int blue = getResources().getColor(R.color.text_blue_color);
		GradientDrawable back = null;
		if (k == chosen) {
			back = new GradientDrawable();
			back.setColor(blue);
			back.setCornerRadius(cellHeight / 8);
		}
		cell.setBackgroundDrawable(back);
		cell.setTextColor(k == chosen ? Color.WHITE : getResources().getColor(
				k >= enableStart && k <= enableEnd ? R.color.views_title_color : R.color.views_light_color));
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(eventList.contains(String.valueOf(k)) ? (k == chosen ? Color.WHITE : blue) : Color.TRANSPARENT);
		dot.setBounds(0, 0, cellHeight / 8, cellHeight / 8);
		cell.setCompoundDrawables(null, null, null, dot);
	}

	/** Restyles every day cell on the pages built so far. */
	private void restyle(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getTag() instanceof DateBean) {
				style((TextView) child);
			} else if (child instanceof ViewGroup) {
				restyle((ViewGroup) child);
			}
		}
	}
}
