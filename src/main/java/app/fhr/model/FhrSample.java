/*
 * Plain data holder: a kind code, an integer range, and three float factors.
 */
package app.fhr.model;

public class FhrSample {
	public short kind;
	
	public int minValue;
	public int maxValue;
	public float ratio;
	public float offset;
	public float scale;
}
