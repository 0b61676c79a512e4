/*
 * Runs each 変換, 調整 and フィルタ item on a dropped picture and compares the result with pixels computed
 * here by the expected formula. Dialog items are also checked through their preview before "実行".
 * Every test ends with undoes, so each change must enable "上書き保存" and be taken back by one undo.
 */
import static org.junit.Assert.*;

import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.Test;

/** 変換、調整、フィルタ。どれも 元に戻す で戻る */
public class TransformJobsTest extends Gui {
  /** 変更は 上書き保存 を有効にし、元に戻す で before に戻る */
  private void undoes(int[] before) throws Exception {
    assertTrue(enabled("ファイル", "上書き保存"));
    menu("編集", "元に戻す");
    near(before, pixels(), 0);
  }

  /** プレビューと 実行 の結果が q になり、元に戻す で before に戻る */
  private void applies(JDialog d, int[] q, int tolerance, int[] before)
    throws Exception {
    // The preview is read before 実行 closes the dialog.
    near(q, preview(d), tolerance);
    finish(d, "実行");
    near(q, pixels(), tolerance);
    undoes(before);
  }

  @Test public void resizeScalesWithHeightFollowingWidth() throws Exception {
    int[] p= show(picture(8, 6));
    JDialog d= open("変換", "サイズ変更");
    // Typing width 4 into the first field makes the dialog fill in height 3, keeping the 8:6
    // ratio.
    type(d, 0, "4");
    assertEquals("3", nth(d, JTextField.class, 1).getText());
    finish(d, "実行");
    // 半分: 2×2 の平均
    int[] q= uniform(4, 3, 0);
    for (int i=0; i<12; i++)
      for (int s=0; s<=16; s+=8) {
        int sum= 0;
        for (int k=0; k<4; k++)
          sum+= ch(p[2 + i%4*2 + k%2 + (i/4*2 + k/2)*8], s);
        q[2+i]|= (sum + 2)/4 << s;
      }
    // Tolerance 1 allows for rounding differences.
    near(q, pixels(), 1);
    undoes(p);
  }

  @Test public void rgbFuncPreviewsThenAppliesMatrix() throws Exception {
    int[] p= show(picture(6, 4));
    JDialog d= open("変換", "RGB変換");
    // The twelve fields in tree order form three rows of (r, g, b coefficient, offset): red = 0.5r
    // + 0.25g + 10, green = g − 20, blue = r + g + b, each clamped.
    String[] k= { "0.5", "0.25", "0", "10",  "0", "1", "0", "-20",
                  "1", "1", "1", "0" };
    for (int i=0; i<12; i++) type(d, i, k[i]);
    int[] q= map(p, (r, g, b) -> rgb(0.5*r + 0.25*g + 10, g - 20, r + g + b));
    // "確認" refreshes the preview with the typed values before it is compared.
    press(d, "確認");
    applies(d, q, 0, p);
  }

  @Test public void invertFlipsEveryChannel() throws Exception {
    int[] p= show(picture(5, 4));
    menu("変換", "色反転");
    near(map(p, (r, g, b) -> rgb(255-r, 255-g, 255-b)), pixels(), 0);
    undoes(p);
  }

  @Test public void grayUsesLuma() throws Exception {
    int[] p= show(picture(5, 4));
    menu("変換", "白黒化");
    near(map(p, (r, g, b) -> {
      // The cast truncates rather than rounds, and the tolerance is 0.
      int y= (int)(0.299*r + 0.587*g + 0.114*b);
      return rgb(y, y, y);
    }), pixels(), 0);
    undoes(p);
  }

  @Test public void rgbAdjustAddsClampedWithLivePreview() throws Exception {
    int[] p= show(picture(6, 5));
    JDialog d= open("調整", "RGB調整");
    slide(d, 0, 100);
    slide(d, 1, -50);
    // Slider 0 adds 100 to red and slider 1 subtracts 50 from green, each clamped to 0..255.
    int[] q= map(p, (r, g, b) -> rgb(r + 100, g - 50, b));
    applies(d, q, 0, p);
  }

  @Test public void hsbShiftsHueAndBrightnessWithLivePreview()
    throws Exception {
    int[] p= show(uniform(4, 4, 0xff0000));
    JDialog d= open("調整", "HSB調整");
    slide(d, 0, 85);    // 色相 1/3 周: 赤 → 緑
    slide(d, 2, -128);  // 明度 256 → 128
    int[] q= uniform(4, 4, rgb(1, 128, 0));
    applies(d, q, 2, p);
  }

  @Test public void gammaWithLivePreview() throws Exception {
    int[] p= show(picture(6, 5));
    JDialog d= open("調整", "ガンマ補正");
    slide(d, 0, 50);
    // Slider value 50 is expected to square each normalised channel; 128 gives 255*(128/255)^2,
    // about 64.25, which clamp truncates to 64.
    int[] q= map(p, (r, g, b) -> rgb(255*Math.pow(r/255.0, 2),
      255*Math.pow(g/255.0, 2), 255*Math.pow(b/255.0, 2)));
    applies(d, q, 0, p);
  }

  @Test public void posterizeTwoLevelsMovesAllSliders() throws Exception {
    int[] p= show(picture(6, 5));
    JDialog d= open("調整", "階調変更");
    slide(d, 0, 2);
    // Moving the first slider to 2 must also move the other two.
    assertEquals(2, nth(d, JSlider.class, 1).getValue());
    assertEquals(2, nth(d, JSlider.class, 2).getValue());
    finish(d, "実行");
    // With two levels, values below 128 go to 0 and the rest go to 255.
    near(map(p, (r, g, b) -> rgb(r < 128 ? 0 : 255, g < 128 ? 0 : 255,
      b < 128 ? 0 : 255)), pixels(), 0);
    undoes(p);
  }

  @Test public void blurWeighsCentreAndDistanceOneAndTwo() throws Exception {
    int[] p= show(picture(7, 6));
    JDialog d= open("フィルタ", "ぼかし");
    slide(d, 0, 40);
    slide(d, 1, 30);
    slide(d, 2, 30);
    // 斜めの距離1と距離2の画素を、画像内にあるものだけ平均する
    int[] q= uniform(7, 6, 0);
    for (int y=0; y<6; y++)
      for (int x=0; x<7; x++)
        for (int s=0; s<=16; s+=8) {
          // n and f sum the near and far diagonal neighbours, already weighted by 0.3, and cn and
          // cf count those inside the picture, so edge pixels average only what exists. Orthogonal
          // neighbours are not used; at (0,0) only (1,1) and (2,2) count.
          double n= 0, f= 0;
          int cn= 0, cf= 0;
          for (int dy=-1; dy<=1; dy+=2)
            for (int dx=-1; dx<=1; dx+=2) {
              if (in(x+dx, y+dy, 7, 6)) {
                n+= 0.3*ch(p[2 + x+dx + (y+dy)*7], s);
                cn++;
              }
              if (in(x+2*dx, y+2*dy, 7, 6)) {
                f+= 0.3*ch(p[2 + x+2*dx + (y+2*dy)*7], s);
                cf++;
              }
            }
          // The centre weight 0.4 plus the two 0.3 means makes the weights sum to 1.
          q[2 + x + y*7]|= clamp(0.4*ch(p[2 + x + y*7], s) + n/cn + f/cf) << s;
        }
    press(d, "確認");
    applies(d, q, 0, p);
  }

  private static boolean in(int x, int y, int w, int h) {
    return x >= 0 && x < w && y >= 0 && y < h;
  }

  @Test public void unsharpSharpensAgainstNeighbourMean() throws Exception {
    int[] p= show(picture(6, 5));
    JDialog d= open("フィルタ", "アンシャープマスク");
    slide(d, 1, 20);  // 強度 2.0、範囲 1
    int[] q= uniform(6, 5, 0);
    for (int y=0; y<5; y++)
      for (int x=0; x<6; x++)
        for (int s=0; s<=16; s+=8) {
          int sum= 0, c= 0;
          // Mean of the 3×3 block with the centre included, over in-bounds pixels only: 9 inside,
          // 4 at a corner.
          for (int dy=-1; dy<=1; dy++)
            for (int dx=-1; dx<=1; dx++)
              if (in(x+dx, y+dy, 6, 5)) {
                sum+= ch(p[2 + x+dx + (y+dy)*6], s);
                c++;
              }
          int v= ch(p[2 + x + y*6], s);
          // sum/c is integer division. For example v=100 with a mean of 90 gives 100 + 10*2.0 =
          // 120, and results outside 0..255 are clamped.
          q[2 + x + y*6]|= clamp(v + (v - sum/c)*2.0) << s;
        }
    press(d, "確認");
    applies(d, q, 0, p);
  }

  @Test public void oilPaintPosterizesAndAverages() throws Exception {
    int[] p= show(uniform(20, 20, rgb(200, 90, 30)));
    menu("フィルタ", "油絵風");
    // 12階調: 200→208, 90→92, 30→23; 8階調: 208→218, 92→72, 23→0
    // 平均: (218+208+208)/3=211, (72+92+92)/3=85, (0+23+23)/3=15
    near(uniform(20, 20, rgb(211, 85, 15)), pixels(), 1);
    undoes(p);
  }

  @Test public void pinholeCameraIsGreyAndPosterized() throws Exception {
    int[] p= show(uniform(20, 20, rgb(200, 90, 30)));
    menu("フィルタ", "ピンホールカメラ風");
    // 白黒 116; 24階調: 116→110; (110*2+116+116)/4=113
    near(uniform(20, 20, rgb(113, 113, 113)), pixels(), 1);
    undoes(p);
  }
}
