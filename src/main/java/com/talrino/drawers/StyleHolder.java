package com.talrino.drawers;

/**
 * Holds draw data and a drawer whose children and values are looked up by index.
 */
final class StyleHolder
{
    /**
     * The drawer whose children are looked up.
     */
    ViewDrawer drawer;
    
    public int type;
    
    public DrawData textRecord;
    
    public DrawData pictureRecord;
    
    public DrawData iconRecord;

    /**
     * Retrieves the text drawer of child 9.
     *
     * @return The resolved TextDrawer or {@code null} if absent.
     */
    public final TextDrawer getTextDrawer()
    {
        // Unlike getDrawerFlags, these getters require drawer to be set. Each returns null when the
        // child at that index is absent.
        var sd = drawer.getChildAt(9);
        return sd!=null ? (TextDrawer) sd.getContent(TextDrawer.class):null;
    }

    /**
     * Retrieves the picture drawer of child 7.
     *
     * @return The resolved PictureDrawer or {@code null} if absent.
     */
    public final PictureDrawer getPictureDrawer()
    {
        var sd = drawer.getChildAt(7);
        return sd!=null ? (PictureDrawer) sd.getContent(PictureDrawer.class):null;
    }

    /**
     * Retrieves the bitmap drawer of child 10.
     *
     * @return The resolved BitmapDrawer or {@code null} if absent.
     */
    public final BitmapDrawer getBitmapDrawer()
    {
        var sd = drawer.getChildAt(10);
        return sd!=null ? (BitmapDrawer) sd.getContent(BitmapDrawer.class):null;
    }

    /**
     * Reads the value of key 6 from the drawer.
     *
     * @return The value, or 0 without a drawer.
     */
    public final int getDrawerFlags()
    {
        // When key 6 has no value, the fallback 0 is returned as well.
        return drawer!=null ? drawer.getInt((byte) 6,0).intValue() : 0;
    }
}
