package unnamed;

/** A rectangle: the view onto the world (scrollX, scrollY are its top-left), a sprite's size, a region of an image. */
public class ViewBounds {
    public int scrollX;
    public int scrollY;
    public int width;
    public int height;

    public void setViewport(int x, int y, int w, int h) {
        scrollX = x;
        scrollY = y;
        width = w;
        height = h;
    }

    public int getX() {
        return scrollX;
    }

    public int getY() {
        return scrollY;
    }

    public int getRight() {
        return scrollX + width;
    }

    public int getBottom() {
        return scrollY + height;
    }

    public int getWidth() {
        return width;
    }
}
