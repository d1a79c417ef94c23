/*
 * Describes a rectangular clickable area with a type string. It computes the area's centre as the
 * click point and builds a key from the floored top-left corner. The left and right references to
 * other areas are set and read only by callers.
 */
package kr.co.welrirex.playercore;

public class ClickObject {
    float x;
    float y;
    float width;
    float height;
    float newX;
    float newY;
    String strType;
    String key;

    public ClickObject(float x, float y, float width, float height, String strType) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.strType = strType;

        //클릭했을때 반환되는 좌표는 영역의 중심점
        newX = width / 2 + x;
        // For example, x 10, y 20, width 30 and height 40 give a click point of (25, 40).
        newY = height / 2 + y;

        // Math.floor returns a double, so the key reads like 10.0:20.0, and areas with the same
        // floored corner share a key.
        key = Math.floor(x) + ":" + Math.floor(y);

    }

    public String getKey() {
        return key;
    }

    public float getClickPointX() {
        return newX;
    }

    public float getClickPointY() {
        return newY;
    }

    ClickObject left;
    ClickObject right;

    public ClickObject getLeft() {
        return left;
    }

    public void setLeft(ClickObject left) {
        this.left = left;
    }

    public ClickObject getRight() {
        return right;
    }

    public void setRight(ClickObject right) {
        this.right = right;
    }

    public String toString() {
        String logText = String.format("newX : %f, newY : %f, x : %f, y : %f, width : %f, height : %f, type : %s", newX, newY, x, y, width, height, strType);
        return logText;
    }
}
