/*
 * Shows or hides the text-edit object with the given id.
 */
package kr.co.welrirex.playercore;

public class TextEditObjectOperation {
	public int type; // 0 show/create, 1 hide
	public long id;
}
