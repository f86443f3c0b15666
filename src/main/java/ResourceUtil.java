/*
 * Holds the static resource helpers and one drawing helper. Images are read from the jar by name
 * or cut out of a packed byte array through an offset table, and raw bytes are read from a
 * resource at an offset. Numbers are drawn with one colour per style. Each read failure is printed
 * and turned into null, zero or an untouched buffer, never thrown, so callers must check what they
 * get back.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images and packed data from the jar's resources, and the digits drawn on the HUD and the skills
 * screen.
 */
public final class ResourceUtil {
  /** Digit colours by style: 0 plain, 1 current, 2 affordable or next, 3 out of reach. */
  public int[] styleColors = {0xffffff, 0xffff00, 0x00ff00, 0xff0000};

  /**
   * "/" + name + ".png"; null when the image cannot be read.
   */
  public static Image loadImage(String name) {
    try {
      // For example, the name "hero" loads the resource "/hero.png".
      return Image.createImage("/" + name + ".png");
    } catch (IOException e) {
      System.out.println("ResourceUtil.loadImage " + name + ":" + e.toString());
      return null;
    }
  }

  /**
   * frames[index] is the (offset, length) of one PNG inside data.
   */
  public static Image createImageFromBytes(int index, int[][] frames, byte[] data) {
    // The bytes from the offset, for the given length, are decoded as one image. An index outside
    // frames throws ArrayIndexOutOfBoundsException, and bytes that do not form an image throw
    // IllegalArgumentException.
    return Image.createImage(data, frames[index][0], frames[index][1]);
  }

  public static void sleep(int ms) {
    try {
      // An interrupt ends the sleep early and is dropped.
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }

  /**
   * Lets the images just released be collected before the next map's are decoded.
   */
  public static void clearCache(int ms) {
    // The collection is only requested; the sleep gives it time before the next allocations.
    System.gc();
    sleep(ms);
  }

  /**
   * value zero-padded to digits places (0: as it is), in the colour of style.
   */
  public final void drawNumber(Graphics g, int value, int x, int y, int digits, int style) {
    StringBuffer sb = new StringBuffer(String.valueOf(value));
    // Zeros are added in front up to the width: 7 with 3 digits draws "007". A longer value is not
    // cut, so 1234 with 3 digits stays "1234".
    while (sb.length() < digits) {
      sb.insert(0, '0');
    }
    // style must be 0 to 3, or the array lookup throws.
    g.setColor(styleColors[style]);
    g.drawString(sb.toString(), x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Reads length bytes of the resource, from offset on, into dest.
   */
  public final void readResourceBytes(String path, int offset, int length, byte[] dest) {
    DataInputStream in = null;
    try {
      in = new DataInputStream(getClass().getResourceAsStream(path));
      // A missing resource or too few bytes raises an exception that is caught below. In that case
      // dest keeps whatever part was already read.
      in.skipBytes(offset);
      in.readFully(dest, 0, length);
    } catch (Exception e) {
      System.out.println("ResourceUtil.readResourceBytes " + path + ":" + e.toString());
    } finally {
      close(in);
    }
  }

  /**
   * The record count stored in a table's first two bytes.
   */
  public final int readResourceVersion(String path) {
    DataInputStream in = null;
    try {
      in = new DataInputStream(getClass().getResourceAsStream(path));
      // The two bytes are read big-endian and unsigned: 0x01 0x02 gives 258. A failure gives 0,
      // the same as an empty table.
      return in.readUnsignedShort();
    } catch (Exception e) {
      System.out.println("ResourceUtil.readResourceVersion " + path + ":" + e.toString());
      return 0;
    } finally {
      close(in);
    }
  }

  /**
   * close accepts null and swallows close errors, so the finally blocks can call it
   * unconditionally.
   */
  private static void close(InputStream in) {
    if (in != null) {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }
}
