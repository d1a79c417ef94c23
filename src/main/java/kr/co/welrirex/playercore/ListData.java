/*
 * A plain data row of four strings and one int; which fields are filled depends on the row kind.
 */
package kr.co.welrirex.playercore;

/** A memo (tv1 its text) or a search hit (tv4 the text around it, tv5 the hit's offset in tv4). */
public class ListData {
	public String tv1;
	public String tv2;
	public String tv3;
	public String tv4;
	public int tv5;
}
