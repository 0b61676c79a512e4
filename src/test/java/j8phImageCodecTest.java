/*
 * Checks j8phImageCodec on byte arrays: its own 24-bit BMP layout, reading other BMP depths, null
 * for unreadable input, the writer chosen by extension, JPEG caching and the quality range.
 * Pictures use the Gui layout of width, height, then pixels.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class j8phImageCodecTest {
  @Test public void bmpRowsArePaddedToFourBytesAndBottomUp() throws Exception {
    for (int w= 1; w <= 5; w++) {
      int[] p= Gui.picture(w, 2);
      byte[] bmp= j8phImageCodec.encode(p, "bmp", 80);
      // Rows are padded to a multiple of 4 bytes after the 54 header bytes: w=1 gives 4, w=2 gives
      // 8 and w=5 gives 16.
      int row= (w*3 + 3) / 4 * 4;
      assertEquals(54 + row*2, bmp.length);
      // Byte 28 of the headers holds the bits per pixel.
      assertEquals(24, bmp[28]);
      // 最初の行は画像の下の行、BGR の順
      int last= p[2 + w];
      assertEquals((byte)Gui.ch(last, 0), bmp[54]);
      assertEquals((byte)Gui.ch(last, 16), bmp[56]);
      assertEquals((byte)Gui.ch(p[2], 0), bmp[54 + row]);
      Gui.near(p, j8phImageCodec.decode(bmp), 0);
      // ImageIO must read the same bytes back to the same pixels.
      Gui.near(p, Gui.pixelsOf(ImageIO.read(new ByteArrayInputStream(bmp))), 0);
    }
  }

  @Test public void bmpOfOtherDepthGoesToImageIO() throws Exception {
    // 8ビットのパレット画像 (色は既定のパレットにある 0x33 の倍数)
    BufferedImage indexed= new BufferedImage(3, 2, BufferedImage.TYPE_BYTE_INDEXED);
    int[] p= { 3, 2, 0x000000, 0x336699, 0xff0033, 0x99cc00, 0xffffff, 0x6633cc };
    indexed.setRGB(0, 0, 3, 2, p, 2, 3);
    ByteArrayOutputStream out= new ByteArrayOutputStream();
    ImageIO.write(indexed, "bmp", out);
    byte[] bmp= out.toByteArray();
    // ImageIO wrote 8 bits per pixel, so decode must handle a depth other than 24.
    assertEquals(8, bmp[28]);
    Gui.near(p, j8phImageCodec.decode(bmp), 0);
  }

  @Test public void bytesThatAreNoPictureGiveNull() throws Exception {
    assertNull(j8phImageCodec.decode("画像ではない".getBytes("UTF-8")));
    assertNull(j8phImageCodec.decode(null));
  }

  @Test public void extensionPicksWriter() {
    int[] p= Gui.picture(4, 3);
    byte[] png= j8phImageCodec.encode(p, "png", 80);
    // Bytes 1 to 3 of a PNG signature spell PNG, a JPEG starts with FF D8 and a BMP with 'B'.
    assertEquals("PNG", new String(png, 1, 3));
    Gui.near(p, j8phImageCodec.decode(png), 0);
    for (String ext : new String[] { "jpg", "jpeg" }) {
      byte[] jpg= j8phImageCodec.encode(p, ext, 80);
      assertEquals(0xff, jpg[0] & 0xff);
      assertEquals(0xd8, jpg[1] & 0xff);
    }
    assertEquals('B', j8phImageCodec.encode(p, "bmp", 80)[0]);
    // 書き手のない拡張子は空の配列でなく null
    assertNull(j8phImageCodec.encode(p, "xyz", 80));
  }

  @Test public void jpegWriterLeavesNoCacheFile() throws Exception {
    File dir= Files.createTempDirectory("j8ph").toFile();
    // A fresh cache directory makes any cache file left by the JPEG writer visible; finally
    // restores the default and removes the directory.
    ImageIO.setCacheDirectory(dir);
    try {
      j8phImageCodec.encode(Gui.picture(8, 8), "jpg", 80);
      assertEquals(0, dir.list().length);
    } finally {
      ImageIO.setCacheDirectory(null);
      dir.delete();
    }
  }

  @Test public void jpegQualityIsHeldTo1To100() {
    int[] p= Gui.picture(8, 8);
    // 品質100 で表は全て1、品質1 で 16*5000% は 255 で止まる
    assertEquals(1, Gui.lumaDc(j8phImageCodec.encode(p, "jpg", 150)));
    // Out-of-range quality acts as the nearest bound: 150 behaves as 100 and −5 as 1.
    assertEquals(255, Gui.lumaDc(j8phImageCodec.encode(p, "jpg", -5)));
  }
}
