/*
 * One instruction for an app object, identified by id, with its URL or HTML in stringData.
 */
package kr.co.welrirex.playercore;

public class AppObjectOperation {
	public int type;          // 1 create, else remove
	public int appObjectType; // 0 image, else web view
	public int mode;          // 0 URL, else inline HTML
	public long id;
	public String stringData;
}
