/*
 * Serves the wheel's items straight from a string array, and reports the array's length as the
 * item count.
 */
package com.quamera.ipc.view.wheelpicker;

/**
 * Wheel adapter over an array of strings.
 */
public class StrericWheelAdapter implements WheelAdapter {
	private String[] strContents;

	public StrericWheelAdapter(String[] strContents) {
		this.strContents = strContents;
	}

	public int getItemsCount() {
		return strContents.length;
	}

	/**
	 * Gives the character count of the longest item, or 0 for an empty array.
	 */
	public int getMaximumLength() {
		int max = 0;
		for (String s : strContents) {
			max = Math.max(max, s.length());
		}
		return max;
	}

	public String getItem(int index) {
		return strContents[index];
	}
}
