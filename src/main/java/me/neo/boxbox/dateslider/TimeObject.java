/*
 * Immutable record that pairs a display text with a start time and an end time, both held as long
 * values.
 */
package me.neo.boxbox.dateslider;

public class TimeObject {
	public final long startTime;
	public final long endTime;
    public final CharSequence text;

    public TimeObject(CharSequence text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
