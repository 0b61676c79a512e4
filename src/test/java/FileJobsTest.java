/*
 * Checks the start-up state, the "ファイル" menu items and opening by drop, reading the pixels and the
 * window title after each action. Test files come from Gui.png as temporary files. Download is
 * served by a small local HTTP server, and exit runs in a child JVM so the test JVM keeps running.
 */
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** 起動とファイルメニュー、ドロップ */
public class FileJobsTest extends Gui {
  @Test public void startShowsWindowMenusBlackPictureAndStatusLine()
    throws Exception {
    assertEquals("Javaフォトレタッチ", _w.getTitle());
    assertEquals(new Dimension(600, 400), _w.getSize());
    String[] menus= { "ファイル", "編集", "設定", "画像情報", "変換", "調整",
                      "フィルタ", "ヘルプ" };
    assertEquals(menus.length, _w.getJMenuBar().getMenuCount());
    // Menus are matched by prefix and in this order, so a menu text with extra characters after
    // the name still passes.
    for (int i=0; i<menus.length; i++)
      assertTrue(menus[i],
        _w.getJMenuBar().getMenu(i).getText().startsWith(menus[i]));
    // With no file loaded the window holds a 128×128 all-black picture.
    near(uniform(128, 128, 0), pixels(), 0);
    JLabel status= nth(_w.getContentPane(), JLabel.class, 0);
    JScrollPane view= nth(_w.getContentPane(), JScrollPane.class, 0);
    assertTrue(status.isShowing());
    assertTrue(status.getY() >= view.getY() + view.getHeight());
  }

  @Test public void openShowsChosenPictureAndPath() throws Exception {
    int[] p= picture(9, 7);
    File f= png(p);
    pick("開く", f);
    near(p, pixels(), 0);
    assertEquals("Javaフォトレタッチ - " + f.getAbsolutePath(), _w.getTitle());
  }

  @Test public void downloadShowsPictureAtUrl() throws Exception {
    int[] p= picture(6, 5);
    final byte[] bytes= Files.readAllBytes(png(p).toPath());
    // Port 0 lets the system pick a free loopback port, which is read back with
    // getAddress().getPort() to build the URL.
    HttpServer s= HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    s.createContext("/p.png", x -> {
      x.sendResponseHeaders(200, bytes.length);
      x.getResponseBody().write(bytes);
      x.close();
    });
    s.start();
    try {
      download("http://127.0.0.1:" + s.getAddress().getPort() + "/p.png");
    } finally {
      s.stop(0);
    }
    near(p, pixels(), 0);
  }

  @Test public void saveWritesChangeBackThenIsDisabled() throws Exception {
    int[] p= picture(5, 4);
    File f= png(p);
    // Loading by drop ties the picture to f, which "上書き保存" needs in order to be enabled.
    drop(f);
    menu("変換", "色反転");
    assertTrue(enabled("ファイル", "上書き保存"));
    menu("ファイル", "上書き保存");
    near(map(p, (r, g, b) -> rgb(255-r, 255-g, 255-b)), read(f), 0);
    assertFalse(enabled("ファイル", "上書き保存"));
  }

  @Test public void saveAsWritesBmpAndTakesItsName() throws Exception {
    int[] p= show(picture(5, 3));
    File f= new File(_tmp.getRoot(), "out.bmp");
    pick("名前をつけて保存", f);
    near(p, read(f), 0);
    assertEquals("Javaフォトレタッチ - " + f.getAbsolutePath(), _w.getTitle());
  }

  @Test public void exitEndsTheProgram() throws Exception {
    // Starts ExitMain with the same java and class path. ExitMain ends with code 3 after 30
    // seconds if "終了" did not end it, so only a real exit gives 0 within the 60-second wait.
    Process p= new ProcessBuilder(
      new File(System.getProperty("java.home"), "bin/java").getPath(),
      "-cp", System.getProperty("java.class.path"), "ExitMain")
      .inheritIO().start();
    assertTrue(p.waitFor(60, SECONDS));
    assertEquals(0, p.exitValue());
  }

  @Test public void dropOpensFileAsOpenDoes() throws Exception {
    int[] p= picture(4, 6);
    File f= png(p);
    drop(f);
    near(p, pixels(), 0);
    assertEquals("Javaフォトレタッチ - " + f.getAbsolutePath(), _w.getTitle());
  }
}
