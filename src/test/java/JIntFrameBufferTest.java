/*
 * Unit checks of JIntFrameBuffer without a window: size limits on assign, clamping in the channel
 * setters, posterize keeping black and white, and hue wrapping below zero.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class JIntFrameBufferTest {
  @Test public void assignRefusesOversizeOrShortArrayAndKeepsPicture() {
    JIntFrameBuffer f= new JIntFrameBuffer(Gui.picture(3, 2));
    int[] wide= new int[2 + 4097];
    wide[0]= 4097;
    wide[1]= 1;
    assertFalse(f.assign(wide));
    // A 2×2 array carrying three pixels is too short. Refused arrays must leave the 3×2 picture as
    // built, which the deterministic Gui.picture rebuilds for near.
    assertFalse(f.assign(new int[] { 2, 2, 1, 2, 3 }));
    Gui.near(Gui.picture(3, 2), f.getPixels(), 0);
    int[] tall= new int[2 + 4096];
    tall[0]= 1;
    tall[1]= 4096;
    // A height of 4096 is accepted while a width of 4097 is not.
    assertTrue(f.assign(tall));
  }

  @Test public void setChannelsHoldTo0To255() {
    JIntFrameBuffer f= new JIntFrameBuffer(1, 1);
    f.setR(0, 0, 300);
    f.setG(0, 0, -5);
    f.setB(0, 0, 256);
    // 300 and 256 become 255 and −5 becomes 0, giving 0xff00ff.
    assertEquals(0xff00ff, f.getPixel(0, 0));
  }

  @Test public void posterizeKeepsBlackAndWhiteAtAnyLevelCount() {
    for (int n= 2; n <= 256; n++) {
      JIntFrameBuffer f= new JIntFrameBuffer(2, 1);
      f.setPixel(0, 0, 0xffffff);
      f.post(n, n, n);
      assertTrue(n + "階調", f.getR(0, 0) >= 254 && f.getB(0, 0) >= 254);
      // The second pixel is never set and must still be 0 after post.
      assertEquals(0, f.getPixel(1, 0));
    }
  }

  @Test public void addHsbWrapsHueBelowZero() {
    JIntFrameBuffer f= new JIntFrameBuffer(1, 1);
    f.setPixel(0, 0, 0xff0000);
    f.addHSB(-43, 0, 0);  // 赤から 1/6 周戻ると赤紫
    assertTrue(f.getR(0, 0) > 240 && f.getG(0, 0) < 10 && f.getB(0, 0) > 240);
  }
}
