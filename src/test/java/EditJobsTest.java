/*
 * Drives the editing, settings, picture-info, help and mouse behaviour through the real menus
 * using the Gui helpers. Each test compares something the window exposes (shown pixels, menu
 * enabled states, message texts, view sizes or the status label) with values computed here from
 * the input picture. Every test starts from a fresh window opened by Gui and mostly loads its
 * picture by a simulated drop.
 */
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.Test;

/** 編集、設定、画像情報、ヘルプ、マウス */
public class EditJobsTest extends Gui {
  /**
   * One change followed by one undo must restore the pixels exactly and leave nothing more to
   * undo.
   */
  @Test public void undoTakesBackChangeThenIsDisabled() throws Exception {
    int[] p= show(picture(5, 5));
    menu("変換", "色反転");
    menu("編集", "元に戻す");
    near(p, pixels(), 0);
    assertFalse(enabled("編集", "元に戻す"));
  }

  @Test public void copyPutsPictureOnSystemClipboard() throws Exception {
    int[] p= show(picture(7, 3));
    menu("編集", "コピー");
    // Reads the copied picture back in the image flavor and draws it into a 7×3 RGB buffer, so it
    // can be compared pixel by pixel with the source.
    Transferable t=
      Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
    Image img= (Image)t.getTransferData(DataFlavor.imageFlavor);
    BufferedImage b= new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB);
    b.getGraphics().drawImage(img, 0, 0, null);
    near(p, pixelsOf(b), 0);
  }

  @Test public void pasteBringsBackCopiedPicture() throws Exception {
    int[] p= show(picture(7, 3));
    menu("編集", "コピー");
    // A different 4×4 picture is shown first, so a working paste must replace it with the copied
    // 7×3 one.
    show(picture(4, 4));
    assertTrue(enabled("編集", "貼り付け"));
    menu("編集", "貼り付け");
    near(p, pixels(), 0);
  }

  @Test public void viewSizeScalesShownPicture() throws Exception {
    show(picture(40, 24));
    BMPanel v= nth(_w.getContentPane(), BMPanel.class, 0);
    // The preferred size of the first BMPanel follows the scale: 40×24 at 1/4 gives 10×6, and at
    // 1/2 gives 20×12.
    menu("設定", "表示倍率", "1/4倍");
    assertEquals(new Dimension(10, 6), v.getPreferredSize());
    menu("設定", "表示倍率", "1/2倍");
    assertEquals(new Dimension(20, 12), v.getPreferredSize());
    menu("設定", "表示倍率", "原寸大");
    assertEquals(new Dimension(40, 24), v.getPreferredSize());
  }

  @Test public void jpgQualityIsUsedBySaveAndCancelKeepsIt() throws Exception {
    show(picture(16, 16));
    quality(10, "設定");
    File f= new File(_tmp.getRoot(), "a.jpg");
    pick("名前をつけて保存", f);
    // IJG の表: 品質10 で倍率 5000/10%、輝度DC 16 → 80
    assertEquals(80, lumaDc(Files.readAllBytes(f.toPath())));
    // This dialog closes with "中止", so the quality stays at 10 and the second file still has a DC
    // entry of 80.
    quality(90, "中止");
    File g= new File(_tmp.getRoot(), "b.jpg");
    pick("名前をつけて保存", g);
    assertEquals(80, lumaDc(Files.readAllBytes(g.toPath())));
  }

  private void quality(int q, String button) throws Exception {
    // Sets the first slider of the "jpg保存品質" dialog to q and closes it with the given button, then
    // waits for the menu action to end.
    JDialog d= open("設定", "jpg保存品質");
    slide(d, 0, q);
    finish(d, button);
  }

  @Test public void sizeMessage() throws Exception {
    show(picture(13, 9));
    assertEquals("画像サイズ:13×9ピクセル", told("画像情報", "画像サイズ"));
  }

  @Test public void colourCountMessage() throws Exception {
    int[] palette= picture(5, 1);
    int[] p= picture(9, 8);
    HashSet<Integer> colours= new HashSet<Integer>();
    // Squares mod 5 are only 0, 1 or 4, so each pixel takes palette entry 2, 3 or 6; for example
    // i=3 gives 9 % 5 = 4 and picks palette[6]. The set counts the real colours instead of
    // assuming 3, since random palette entries could coincide.
    for (int i=2; i<p.length; i++) {
      p[i]= palette[2 + i*i % 5];
      colours.add(p[i]);
    }
    show(p);
    assertEquals("色数:" + colours.size(), told("画像情報", "画像内色数"));
  }

  @Test public void aboutShowsVersion() throws Exception {
    assertTrue(told("ヘルプ", "バージョン情報")
      .contains("Javaフォトレタッチ Version 0.91"));
  }

  @Test public void statusShowsPixelUnderMouseAtAnyScale() throws Exception {
    int[] p= show(picture(12, 10));
    menu("設定", "表示倍率", "1/2倍");
    final BMPanel v= nth(_w.getContentPane(), BMPanel.class, 0);
    // At 1/2 scale the view point (3,2) maps to picture pixel (6,4), array index 2 + 6 + 4*12 =
    // 56; the label shows its red, green and blue in decimal.
    run(() -> v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_MOVED,
      0, 0, 3, 2, 0, false)));
    int c= p[2 + 6 + 4*12];
    assertEquals(" (6,4):" + ch(c, 16) + "," + ch(c, 8) + "," + ch(c, 0),
      nth(_w.getContentPane(), JLabel.class, 0).getText());
  }
}
