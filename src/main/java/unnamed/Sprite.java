/*
 * A positioned, depth-ordered image instance linked into Level's sprite list, with an optional
 * lifetime. tick either counts the timer down or slides an attached sprite left. draw paints the
 * image with its bottom edge at position.y, relative to a scroll origin. hitTest checks a point
 * against the kind's hit boxes.
 */
package unnamed;

public class Sprite {
    public int frame;
    public SpriteData kind;
    public Point position;
    public int depth;
    public boolean dead;
    /**
     * Remaining lifetime; -1 means the sprite never expires.
     */
    public int timer;
    public Sprite next;
    public Sprite prev;
    public boolean attached;
    /**
     * Offset of the point from the sprite's top-left corner, recorded by the last successful
     * hitTest.
     */
    private Point offset;

    public Sprite(int depth, int x, int y, SpriteData kind) {
        this.kind = kind;
        position = new Point(x, y);
        this.depth = depth;
        next = null;
        prev = null;
        dead = false;
        offset = new Point(0, 0);
        timer = -1;
        attached = false;
        frame = 0;
    }

    /**
     * Returns false, so Level.update never re-inserts a plain Sprite. Attached sprites move left
     * by an amount proportional to ticks and stop at x = 0, and their timer is ignored.
     */
    public boolean tick(int ticks) {
        if(attached) {
            if(position.x != 0) {
            	int mov = FixedMath.toInt(FixedMath.mulFixed(4662L, FixedMath.toFixed(ticks)));
            	position.x -= mov;
            	if(position.x < 0)
                    position.x = 0;
            }
        } else if(timer != -1) {
            timer -= ticks;
            if(timer <= 0)
                dead = true;
        }
        return false;
    }

    public void onHit(int damage) {}

    public Sprite getNext() {
        return next;
    }

    public int getKind() {
        return kind.kind;
    }

    public void draw(GameCanvas2 canvas, Point focus) {
        // position marks the bottom-left corner, so the image is raised by its own height.
        Point offsetPos = new Point(focus.x + position.x, focus.y + position.y - kind.icon.getHeight());
        switch(kind.kind) {
        case 2:
            Picture decor = kind.icon;
            canvas.drawImage(decor, offsetPos);
        	// Kind 2 draws hoverIcon centred over the base icon.
        	int hdiff = (decor.getWidth() - (kind.hoverIcon).getWidth())/2;
        	int vdiff = (decor.getHeight() - (kind.hoverIcon).getHeight())/2;
        	Point point = offsetPos.offset(hdiff, vdiff);
        	canvas.drawImage(kind.hoverIcon, point);
            break;

        case 4:
            // Kind 4 shows one 5x5 cell of a horizontal strip, chosen by frame, drawn 2 pixels
            // left and 3 pixels down.
            canvas.drawImageClipped(kind.icon, new Rect(offsetPos.x - 2, offsetPos.y + 3, 5, 5), new Point(frame * 5, 0));
            break;
        default:
            canvas.drawImage(kind.icon, offsetPos);
            break;

        }
    }

    /**
     * Returns 1 and stores the hit offset when the point lies inside any of the kind's frames hit
     * boxes, each shifted to the sprite's top-left corner; a dead sprite or a miss gives -1.
     * Example: at position (100, 80) with icon height 20, box (0, 0, 10, 10) starts at (100, 60),
     * and point (104, 63) stores offset (4, 3).
     */
    public int hitTest(Point point) {
    	if(!dead)
            for(int i = 0; i < kind.frames; i++) {
                Rect r = new Rect((kind.hitBoxes)[i]);
                r.move(position.x, position.y - kind.icon.getHeight());
                if(r.contains(point)) {
                    offset.x = point.x - position.x;
                    offset.y = point.y - (position.y - kind.icon.getHeight());
                    return 1;
                }
            }

        return -1;
    }
}
