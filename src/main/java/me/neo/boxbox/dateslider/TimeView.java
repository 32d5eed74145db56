/*
 * Contract for a view that shows one time span: its text, its start and end times, copying values
 * in from another view or a TimeObject, and an out-of-bounds flag.
 */
package me.neo.boxbox.dateslider;

public interface TimeView {
	
	public String getTimeText();
	
	public long getStartTime();
	
	public long getEndTime();
	
	public void setVals(TimeView copy);
	public void setVals(TimeObject copy);
	
	public void setOutOfBounds(boolean val);
	public boolean isOutOfBounds();

}
