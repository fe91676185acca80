/*
 * Draws an image laid out as a vertical strip of equally tall frames, showing one frame at a time
 * through a clip rectangle offset from the given point. The constructor loads the image and
 * derives the frame size; drawFrame shows a chosen frame, and draw picks one from
 * GameCanvas.frameCounter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2 {

    private byte offsetX;
    private byte offsetY;
    private Image image;
    public byte frameCount;
    public short frameHeight;
    public short frameWidth;

    public Sprite2(String pic, int frameCount, int offsetX, int offsetY) {
        loadSprite(pic, frameCount, offsetX, offsetY);
        this.frameWidth = (short) image.getWidth();
        // A 60-pixel-tall image with 3 frames gives 20-pixel frames; frameCount must be at least
        // 1.
        this.frameHeight = (short) (this.image.getHeight() / frameCount);
    }

    public final void drawFrame(int index, Graphics g, int x, int y) {
        g.setClip(x - offsetX, y - offsetY, frameWidth, frameHeight);
        // Shifting the image up by index frame heights brings that frame into the clip; index 2 of
        // 20-pixel frames draws the image 40 pixels higher.
        g.drawImage(image, x - offsetX, y - offsetY - index * frameHeight, Graphics.TOP | Graphics.LEFT);
    }

    public final void draw(Graphics g, int x, int y) {
        g.setClip(x - offsetX, y - offsetY, frameWidth, frameHeight);
        //如果单帧
        switch (frameCount) {
            case 1:
                g.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                g.drawImage(image, x - offsetX, y - offsetY - ((GameCanvas.frameCounter % frameCount) * frameHeight), Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    private void loadSprite(String pic, int frameCount, int offsetX, int offsetY) {
        image = GameCanvas.loadImage(pic);
        this.offsetX = (byte) offsetX;
        this.offsetY = (byte) offsetY;
        this.frameCount = (byte) frameCount;
    }
}
