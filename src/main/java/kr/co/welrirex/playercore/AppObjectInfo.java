/*
 * Holds one snapshot of an object's position, size, clip rectangle, opacity and visibility, with a
 * field-by-field copy and a field-by-field comparison of two snapshots.
 */
package kr.co.welrirex.playercore;

class AppObjectInfo
{
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean clip;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public float opacity;
    public boolean visible;

    /**
     * Builds the copy directly instead of calling super.clone, so no CloneNotSupportedException
     * can arise although the class is not Cloneable.
     */
    @Override
    public AppObjectInfo clone() {
        AppObjectInfo info = new AppObjectInfo();
        info.x = x;
        info.y = y;
        info.width = width;
        info.height = height;
        info.clip = clip;
        info.clipX = clipX;
        info.clipY = clipY;
        info.clipWidth = clipWidth;
        info.clipHeight = clipHeight;
        info.opacity = opacity;
        info.visible = visible;

        return info;
    }

    /**
     * Static, so it does not override Object.equals; both arguments must be non-null. Opacity uses
     * float ==, so NaN never matches itself while 0.0f matches -0.0f.
     */
    public static boolean equals(AppObjectInfo src1, AppObjectInfo src2) {
        if(src1.x==src2.x
                && src1.y==src2.y
                && src1.width==src2.width
                && src1.height==src2.height
                && src1.clip==src2.clip
                && src1.clipX==src2.clipX
                && src1.clipY==src2.clipY
                && src1.clipWidth==src2.clipWidth
                && src1.clipHeight==src2.clipHeight
                && src1.opacity==src2.opacity
                && src1.visible==src2.visible) {
            return true;
        } else {
            return false;
        }
    }
}
