/*
 * Plain data holder for a clicked area's position, size and type string.
 */
package kr.co.welrirex.playercore;

class ClickEventObject {
    public float x;
    public float y;
    public float width;
    public float height;
    public String typeStr;
}
