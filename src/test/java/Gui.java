/*
 * Base for the window tests: each test gets a new j8ph window built on the Swing event thread, and
 * helpers click menu items, fill dialog controls, answer option panes and file choosers, and drop
 * files. Pictures are int arrays holding width, height, then 0xRRGGBB pixels; picture, uniform,
 * png, read, pixelsOf, pixels and preview all use that layout, so near can compare any two. An
 * item that may open a modal dialog is queued with click; the test thread then polls for the
 * dialog, operates it, and waits on the returned Future.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * テスト用: j8ph.main と同じくウィンドウを開き、人と同じくメニューと
 * ダイアログを操作する。
 */
abstract class Gui {
  /**
   * The window under test, replaced before each test and disposed after it.
   */
  j8ph _w;
  @Rule public TemporaryFolder _tmp= new TemporaryFolder();

  @Before public void open() throws Exception {
    _w= get(() -> new j8ph());
  }

  @After public void close() throws Exception {
    run(() -> _w.dispose());
  }

  static <T> T get(Callable<T> c) throws Exception {
    // Runs c on the event thread and waits; an exception thrown by c comes out of f.get() as an
    // ExecutionException. Neither get nor run may be called from the event thread itself.
    FutureTask<T> f= new FutureTask<T>(c);
    SwingUtilities.invokeAndWait(f);
    return f.get();
  }

  static void run(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** メニュー項目 (例: "設定", "表示倍率", "1/4倍") */
  JMenuItem item(String... names) {
    // Walks from the menu bar one name at a time, descending into a JMenu's popup. A name matches
    // by prefix, and if several items match, the last one wins; assertNotNull fails naming the
    // text not found.
    MenuElement e= _w.getJMenuBar();
    for (String n : names) {
      MenuElement[] sub= (e instanceof JMenu ? ((JMenu)e).getPopupMenu() : e)
        .getSubElements();
      e= null;
      for (MenuElement s : sub)
        if (((JMenuItem)s).getText().startsWith(n)) e= s;
      assertNotNull(n, e);
    }
    return (JMenuItem)e;
  }

  /** メニューを開いて (有効かどうかが更新される) 項目を押す。終わりを待つには get() */
  Future<?> click(final String... names) {
    // The select and deselect pair fires the menu's selection events, so items update their
    // enabled state before the click. invokeLater is used because doClick blocks while a modal
    // dialog it opened is showing, and this keeps the test thread free to operate that dialog.
    FutureTask<Object> f= new FutureTask<Object>(() -> {
      JMenu top= (JMenu)item(names[0]);
      top.setSelected(true);
      top.setSelected(false);
      item(names).doClick(0);
    }, null);
    SwingUtilities.invokeLater(f);
    return f;
  }

  void menu(String... names) throws Exception {
    // Only for items that open no dialog; otherwise the wait ends after 20 seconds with a
    // TimeoutException.
    click(names).get(20, TimeUnit.SECONDS);
  }

  boolean enabled(final String... names) throws Exception {
    return get(() -> {
      JMenu top= (JMenu)item(names[0]);
      top.setSelected(true);
      top.setSelected(false);
      return item(names).isEnabled();
    });
  }

  /** 表示されているモーダルダイアログ */
  static JDialog dialog() throws Exception {
    // Polls every 50 ms, 400 times (about 20 seconds), and returns the first showing JDialog.
    // Because it sleeps, it must run off the event thread.
    for (int i=0; i<400; i++) {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing()) return (JDialog)w;
      Thread.sleep(50);
    }
    throw new AssertionError("ダイアログが表示されない");
  }

  static <T> List<T> all(Component c, Class<T> type) {
    // Pre-order walk that includes c itself; the indices passed to nth count in this order.
    List<T> l= new ArrayList<T>();
    if (type.isInstance(c)) l.add(type.cast(c));
    if (c instanceof Container)
      for (Component k : ((Container)c).getComponents()) l.addAll(all(k, type));
    return l;
  }

  static <T> T nth(Component c, Class<T> type, int i) {
    return all(c, type).get(i);
  }

  static void press(final Container c, final String text) throws Exception {
    run(() -> {
      // Clicks the first button in tree order whose text equals text exactly. With no match, fail
      // throws on the event thread and invokeAndWait rethrows it wrapped in
      // InvocationTargetException.
      for (AbstractButton b : all(c, AbstractButton.class))
        if (text.equals(b.getText())) { b.doClick(0); return; }
      fail(text);
    });
  }

  /** JOptionPane の文を読み、answer で閉じる */
  static String message(final Object answer) throws Exception {
    final JOptionPane p= nth(dialog(), JOptionPane.class, 0);
    String m= String.valueOf(p.getMessage());
    // Setting the value closes the pane's dialog, and the value becomes the result of the call
    // that showed it, e.g. 0 or JOptionPane.YES_OPTION.
    run(() -> p.setValue(answer));
    return m;
  }

  static void choose(final File f) throws Exception {
    final JFileChooser c= nth(dialog(), JFileChooser.class, 0);
    run(() -> { c.setSelectedFile(f); c.approveSelection(); });
  }

  /**
   * Future of the item opened by open, waited on by finish; open must come before finish, and only
   * one such dialog flow can be pending at a time.
   */
  Future<?> _done;

  /** メニュー項目のダイアログを開く。finish() で閉じる */
  JDialog open(String... names) throws Exception {
    _done= click(names);
    return dialog();
  }

  void finish(JDialog d, String button) throws Exception {
    press(d, button);
    _done.get(20, TimeUnit.SECONDS);
  }

  static void slide(final JDialog d, final int i, final int v)
    throws Exception {
    run(() -> nth(d, JSlider.class, i).setValue(v));
  }

  static void type(final JDialog d, final int i, final String s)
    throws Exception {
    run(() -> nth(d, JTextField.class, i).setText(s));
  }

  /** ファイルメニューの item でファイル選択ダイアログを開き、f を選ぶ */
  void pick(String item, File f) throws Exception {
    // The click is queued before choose, so the chooser is on its way to showing while choose
    // polls for it.
    Future<?> done= click("ファイル", item);
    choose(f);
    done.get(20, TimeUnit.SECONDS);
  }

  /** 項目が出すメッセージの文を読んで閉じる */
  String told(String... names) throws Exception {
    Future<?> done= click(names);
    String m= message(0);
    done.get(20, TimeUnit.SECONDS);
    return m;
  }

  void download(String url) throws Exception {
    JDialog d= open("ファイル", "ダウンロード");
    type(d, 0, url);
    finish(d, "決定");
  }

  int[] pixels() throws Exception {
    // Reads the private field m_frame by reflection, then takes its pixels on the event thread.
    Field f= j8ph.class.getDeclaredField("m_frame");
    f.setAccessible(true);
    final JIntFrameBuffer b= (JIntFrameBuffer)f.get(_w);
    return get(() -> b.getPixels());
  }

  /** ファイルをウィンドウにドロップする */
  void drop(final File file) throws Exception {
    final Transferable t= new Transferable() {
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { DataFlavor.javaFileListFlavor };
      }
      public boolean isDataFlavorSupported(DataFlavor f) {
        return DataFlavor.javaFileListFlavor.equals(f);
      }
      public Object getTransferData(DataFlavor f) {
        return Collections.singletonList(file);
      }
    };
    // The event subclass returns t directly, so j8ph.drop runs on the event thread without a real
    // drag, at the origin and with the copy action.
    run(() -> _w.drop(new DropTargetDropEvent(
        _w.getDropTarget().getDropTargetContext(), new Point(),
        DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
      public Transferable getTransferable() { return t; }
    }));
  }

  /** 線形でない値の w×h の画像 (先頭2要素が幅と高さ) */
  static int[] picture(int w, int h) {
    // Seeding with w*1000 + h makes a given size always give the same pixels (picture(7, 3) seeds
    // 7003), so expected pictures can be rebuilt later. Values stay below 0x1000000, so there is
    // no alpha.
    int[] p= new int[2 + w*h];
    p[0]= w;
    p[1]= h;
    Random r= new Random(w*1000 + h);
    for (int i=2; i<p.length; i++) p[i]= r.nextInt(0x1000000);
    return p;
  }

  static int[] uniform(int w, int h, int rgb) {
    int[] p= new int[2 + w*h];
    // Fills every element, then overwrites the first two with the size.
    Arrays.fill(p, rgb);
    p[0]= w;
    p[1]= h;
    return p;
  }

  static File png(int[] p) throws Exception {
    BufferedImage b= new BufferedImage(p[0], p[1], BufferedImage.TYPE_INT_RGB);
    // Copies from offset 2 with scan width p[0], skipping the size header.
    b.setRGB(0, 0, p[0], p[1], p, 2, p[0]);
    File f= File.createTempFile("j8ph", ".png");
    f.deleteOnExit();
    ImageIO.write(b, "png", f);
    return f;
  }

  /** JPEG の最初の量子化表の先頭 (輝度DC) */
  static int lumaDc(byte[] jpg) {
    // Looks for the DQT marker FF DB. Two length bytes and one precision/table-id byte follow it,
    // so i+5 is the first entry of the first table.
    for (int i=0; i<jpg.length-5; i++)
      if ((jpg[i] & 0xff) == 0xff && (jpg[i+1] & 0xff) == 0xdb)
        return jpg[i+5] & 0xff;
    throw new AssertionError("DQT がない");
  }

  static int[] read(File f) throws Exception {
    return pixelsOf(ImageIO.read(f));
  }

  static int[] pixelsOf(BufferedImage b) {
    int w= b.getWidth(), h= b.getHeight();
    int[] p= new int[2 + w*h];
    p[0]= w;
    p[1]= h;
    b.getRGB(0, 0, w, h, p, 2, w);
    // getRGB puts alpha in the top byte; masking to 24 bits makes the values match those from
    // picture.
    for (int i=2; i<p.length; i++) p[i]&= 0xffffff;
    return p;
  }

  /** 画像をドロップで表示し、その画素を返す */
  int[] show(int[] p) throws Exception {
    drop(png(p));
    return p;
  }

  /** ダイアログの処理後プレビュー (2つ目の PixelsViewer) */
  static int[] preview(JDialog d) throws Exception {
    // The second PixelsViewer in tree order is painted straight into an image of its preferred
    // size, so the array takes that size.
    final PixelsViewer v= nth(d, PixelsViewer.class, 1);
    return get(() -> {
      BufferedImage b= new BufferedImage(v.getPreferredSize().width,
        v.getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
      v.paintComponent(b.getGraphics());
      return pixelsOf(b);
    });
  }

  /**
   * Shifts 16, 8 and 0 give red, green and blue; ch(0x336699, 8) is 0x66.
   */
  static int ch(int rgb, int shift) { return (rgb >> shift) & 0xff; }

  /**
   * Truncates toward zero before bounding, so clamp(255.9) is 255, clamp(-0.5) is 0 and clamp(300)
   * is 255.
   */
  static int clamp(double v) { return Math.max(0, Math.min(255, (int)v)); }

  /** 各チャンネルを 0..255 に収めて1画素にする */
  static int rgb(double r, double g, double b) {
    // rgb(1, 128, 0) is 0x018000.
    return clamp(r) << 16 | clamp(g) << 8 | clamp(b);
  }

  /** 画素ごとの期待値 */
  interface Pixel { int at(int r, int g, int b); }

  static int[] map(int[] p, Pixel f) {
    // The clone keeps width and height; only pixels pass through f.
    int[] q= p.clone();
    for (int i=2; i<q.length; i++)
      q[i]= f.at(ch(p[i], 16), ch(p[i], 8), ch(p[i], 0));
    return q;
  }

  static void near(int[] expected, int[] actual, int tolerance) {
    assertEquals("幅", expected[0], actual[0]);
    assertEquals("高さ", expected[1], actual[1]);
    // Each of the three channels is checked on its own with an inclusive tolerance. The first
    // pixel out of range fails with its index counted from 0.
    for (int i=2; i<expected.length; i++)
      for (int s=0; s<=16; s+=8)
        if (Math.abs(ch(expected[i], s) - ch(actual[i], s)) > tolerance)
          fail("画素 " + (i-2) + ": " + Integer.toHexString(expected[i])
               + " != " + Integer.toHexString(actual[i]));
  }
}
