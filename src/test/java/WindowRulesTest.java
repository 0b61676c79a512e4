/*
 * Checks rules that hold across the window: cancelling any dialog, undo keeping two levels, when
 * "上書き保存" and "貼り付け" are enabled, and that bad files, URLs, sizes or numbers leave the picture,
 * title and undo state unchanged.
 */
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSlider;

import org.junit.Test;

/** ウィンドウの規則: 中止、元に戻す、メニューの有効、不正な入力 */
public class WindowRulesTest extends Gui {
  @Test public void cancelInEveryDialogChangesNothing() throws Exception {
    int[] p= show(picture(6, 5));
    // Each row is a menu, an item and the text of its cancelling button, which differs for
    // "サイズ変更".
    String[][] items= {
      { "変換", "サイズ変更", "キャンセル" }, { "変換", "RGB変換", "中止" },
      { "調整", "RGB調整", "中止" }, { "調整", "HSB調整", "中止" },
      { "調整", "ガンマ補正", "中止" }, { "調整", "階調変更", "中止" },
      { "フィルタ", "ぼかし", "中止" }, { "フィルタ", "アンシャープマスク", "中止" } };
    for (String[] it : items) {
      JDialog d= open(it[0], it[1]);
      // Each dialog gets a changed first input, either the text "2" or the slider's minimum, so
      // cancelling has something to discard.
      if (all(d, JSlider.class).isEmpty()) type(d, 0, "2");
      else slide(d, 0, nth(d, JSlider.class, 0).getMinimum());
      finish(d, it[2]);
      near(p, pixels(), 0);
      assertFalse(it[1], enabled("編集", "元に戻す"));
      assertFalse(it[1], enabled("ファイル", "上書き保存"));
    }
  }

  @Test public void undoKeepsTwoLevels() throws Exception {
    show(picture(5, 4));
    menu("変換", "色反転");
    int[] once= pixels();
    menu("変換", "白黒化");
    int[] twice= pixels();
    menu("変換", "色反転");
    // After three changes, two undos reach the state after the first change and undo is then
    // disabled, so only two steps are kept.
    menu("編集", "元に戻す");
    near(twice, pixels(), 0);
    menu("編集", "元に戻す");
    near(once, pixels(), 0);
    assertFalse(enabled("編集", "元に戻す"));
  }

  @Test public void saveIsOnlyForChangedPictureFromFile() throws Exception {
    assertFalse(enabled("ファイル", "上書き保存"));
    File f= png(picture(4, 3));
    drop(f);
    assertFalse(enabled("ファイル", "上書き保存"));
    menu("変換", "色反転");
    // Dropping the same file again after a change loads it afresh, and save is disabled again.
    drop(f);
    assertFalse(enabled("ファイル", "上書き保存"));
    menu("編集", "コピー");
    menu("編集", "貼り付け");
    // After paste the picture is not tied to a file, so a change does not enable save.
    menu("変換", "色反転");
    assertFalse(enabled("ファイル", "上書き保存"));
  }

  @Test public void pasteIsDisabledWithoutPictureOnClipboard()
    throws Exception {
    StringSelection s= new StringSelection("文字");
    // The string selection also serves as its own clipboard owner.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
    assertFalse(enabled("編集", "貼り付け"));
  }

  @Test public void badFileUrlOrSizeChangesNothing() throws Exception {
    int[] p= show(picture(5, 4));
    String title= _w.getTitle();
    File bad= _tmp.newFile("bad.png");
    Files.write(bad.toPath(), "画像ではない".getBytes("UTF-8"));
    pick("開く", bad);
    near(p, pixels(), 0);
    assertEquals(title, _w.getTitle());
    // Both an empty text and a non-URL text must leave the picture as it is.
    download("");
    download("URLではない");
    near(p, pixels(), 0);
    JDialog d= open("変換", "サイズ変更");
    type(d, 0, "abc");
    finish(d, "実行");
    near(p, pixels(), 0);
    assertFalse(enabled("編集", "元に戻す"));
  }

  @Test public void rgbFuncKeepsDialogOpenOnNonNumber() throws Exception {
    int[] p= show(picture(5, 4));
    JDialog d= open("変換", "RGB変換");
    // The sixth text field gets a non-number; 実行 must keep the dialog open so it can still be
    // cancelled.
    type(d, 5, "x");
    press(d, "実行");
    assertTrue(d.isShowing());
    finish(d, "中止");
    near(p, pixels(), 0);
  }

  @Test public void saveAsNeedsExtensionAndAsksBeforeOverwrite()
    throws Exception {
    int[] p= show(picture(5, 4));
    File none= new File(_tmp.getRoot(), "noext");
    Future<?> done= click("ファイル", "名前をつけて保存");
    choose(none);
    assertEquals("ファイル名にはbmp/jpg/png拡張子をつけてください。",
      message(0));
    done.get(20, SECONDS);
    // A name without an extension is refused before anything is written.
    assertFalse(none.exists());

    File old= _tmp.newFile("old.png");
    done= click("ファイル", "名前をつけて保存");
    choose(old);
    assertEquals("上書きしますか？", message(JOptionPane.NO_OPTION));
    done.get(20, SECONDS);
    // Answering no leaves the existing empty file at length 0.
    assertEquals(0, old.length());
    done= click("ファイル", "名前をつけて保存");
    choose(old);
    message(JOptionPane.YES_OPTION);
    done.get(20, SECONDS);
    near(p, read(old), 0);
  }
}
