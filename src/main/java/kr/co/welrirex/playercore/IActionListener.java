/*
 * Receives a popup's result: yes with a file name, or no.
 */
package kr.co.welrirex.playercore;

public interface IActionListener {
	public void actionYes(String fileName);
	public void actionNo();
}
