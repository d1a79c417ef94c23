/*
 * Font size, bold and italic flags, and an integer x, y, w, h box for a text-edit object.
 */
package kr.co.welrirex.playercore;

public class TextEditObjectInfo {
	public float pointSize;
	public boolean bold;
	public boolean italic;
	public int x;
	public int y;
	public int w;
	public int h;
}
