/*
 * Builds a Swing photo-retouching window with a menu bar, a scroll pane that shows a BMPanel bound
 * to one shared JIntFrameBuffer, and a status label underneath. Every menu item sends its clicks
 * to the single actionPerformed dispatcher. Images arrive through the file chooser, a URL
 * download, a clipboard paste or a file drag-and-drop, and all of them are loaded into that shared
 * buffer. Edits snapshot the buffer into a two-slot undo stack, change it in place and rebind it
 * to the panel. Saving encodes by file extension. The _save flag and undo index set by these
 * handlers are read by menuSelected to enable Save, Undo and Paste whenever a menu opens.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The frame is its own listener for menu opening, menu item clicks and file drops, so all user
 * input ends up in methods of this class.
 */
public class j8ph extends JFrame
  implements MenuListener, ActionListener, DropTargetListener {
  /**
   * Used as the title prefix; after a load or a Save As the title becomes this text, a dash and
   * the absolute path.
   */
  private String _appName = "Javaフォトレタッチ";
  private BMPanel m_bp;
  /**
   * Status line under the image; its text is changed only through setStatus.
   */
  private JLabel m_lState;

  private JMenuBar _mbMain;
  private JMenu _menuFile, _menuDef, _menuEdit, _menuInfo, _menuTransform,
                _menuCond, _menuFilter, _menuHelp;
  private JMenuItem _mitemJpgQuality;
  private JMenu _smenuViewSize;
  private JRadioButtonMenuItem _mitemVS14, _mitemVS12, _mitemVS11;
  private JMenuItem _mitemOpen, _mitemDownload,
                    _mitemSave, _mitemSaveAs, _mitemExit,
                    _mitemUndo, _mitemPaste, _mitemCopy,
                    _mitemSize, _mitemColors,
                    _mitemPost, _mitemXor, _mitemGray,
                    _mitemResize, _mitemRGBFunc,
                    _mitemCondRGB, _mitemCondHSB, _mitemCondGamma,
                    _mitemBluer, _mitemUnsharp, _mitemOilPaint, _mitemPcamera,
                    _mitemAbout;

  /**
   * Scroll pane around the panel; after any change in image size the handlers re-install its own
   * viewport so the scroll pane revalidates and the scrollbars follow the new size.
   */
  private JScrollPane m_jp;
  /**
   * The one working image; it is never replaced, because loads, undo and resize overwrite its
   * contents through assign, so the panel keeps the same reference.
   */
  private JIntFrameBuffer m_frame;
  /**
   * Undo snapshots, oldest first; _undoIndex points at the newest one and is -1 when the stack is
   * empty.
   */
  private JIntFrameBuffer _undo[];
  private int _undoIndex;
  private File _currentDir, _currentFile;
  /**
   * Capacity of the undo stack; a third edit pushes the oldest snapshot out instead of growing the
   * array.
   */
  private final int UNDO_LEVEL= 2;
  public static int MAX_WIDTH= 4096;
  public static int MAX_HEIGHT= 4096;
  /**
   * _vsSize holds the view scale as a percent (25, 50 or 100) to match the checked radio item;
   * _jpgQuality is passed to the encoder on every save and starts at 80.
   */
  private int _vsSize, _jpgQuality;
  /**
   * True once an edit has happened since the last load or successful save; together with a known
   * file it enables overwrite save.
   */
  private boolean _save;

  /**
   * Static preview edge length; it is assigned 160 only inside the constructor, so it reads 0
   * until a window has been built.
   */
  public static int PREVIEW_SIZE;

  public j8ph() {
    // メインウィンドウ設定
    setSize(new Dimension(600, 400));
    _mbMain= new JMenuBar();

    _menuFile= new JMenu("ファイル(F)");
    _menuFile.setMnemonic(KeyEvent.VK_F);
    _menuFile.addMenuListener(this);
    _mitemOpen= new JMenuItem("開く(O)");
    _mitemOpen.setMnemonic(KeyEvent.VK_O);
    _mitemDownload= new JMenuItem("ダウンロード(D)");
    _mitemDownload.setMnemonic(KeyEvent.VK_D);
    _mitemSave= new JMenuItem("上書き保存(S)");
    _mitemSave.setMnemonic(KeyEvent.VK_S);
    _mitemSaveAs= new JMenuItem("名前をつけて保存(A)");
    _mitemSaveAs.setMnemonic(KeyEvent.VK_A);
    _mitemExit= new JMenuItem("終了(X)");
    _mitemExit.setMnemonic(KeyEvent.VK_X);
    _menuFile.add(_mitemOpen);
    _menuFile.add(_mitemDownload);
    _menuFile.add(_mitemSave);
    _menuFile.add(_mitemSaveAs);
    _menuFile.addSeparator();
    _menuFile.add(_mitemExit);
    _mitemOpen.addActionListener(this);
    _mitemDownload.addActionListener(this);
    _mitemSave.addActionListener(this);
    _mitemSaveAs.addActionListener(this);
    _mitemExit.addActionListener(this);

    _mitemVS14= new JRadioButtonMenuItem("1/4倍");
    _mitemVS14.addActionListener(this);
    _mitemVS12= new JRadioButtonMenuItem("1/2倍");
    _mitemVS12.addActionListener(this);
    _mitemVS11= new JRadioButtonMenuItem("原寸大", true);
    _mitemVS11.addActionListener(this);
    ButtonGroup bg= new ButtonGroup();
    bg.add(_mitemVS14);
    bg.add(_mitemVS12);
    bg.add(_mitemVS11);
    _mitemJpgQuality= new JMenuItem("jpg保存品質(J)");
    _mitemJpgQuality.setMnemonic(KeyEvent.VK_J);
    _mitemJpgQuality.addActionListener(this);

    _smenuViewSize= new JMenu("表示倍率(S)");
    _smenuViewSize.setMnemonic(KeyEvent.VK_S);
    _smenuViewSize.addMenuListener(this);
    _smenuViewSize.add(_mitemVS14);
    _smenuViewSize.add(_mitemVS12);
    _smenuViewSize.add(_mitemVS11);

    _menuDef= new JMenu("設定(D)");
    _menuDef.setMnemonic(KeyEvent.VK_D);
    _menuDef.add(_smenuViewSize);
    _menuDef.add(_mitemJpgQuality);

    _menuEdit= new JMenu("編集(E)");
    _menuEdit.setMnemonic(KeyEvent.VK_E);
    _menuEdit.addMenuListener(this);
    _mitemUndo= new JMenuItem("元に戻す(U)");
    _mitemUndo.setMnemonic(KeyEvent.VK_U);
    _menuEdit.add(_mitemUndo);
    _mitemUndo.addActionListener(this);
    _mitemPaste= new JMenuItem("貼り付け(P)");
    _mitemPaste.setMnemonic(KeyEvent.VK_P);
    _menuEdit.add(_mitemPaste);
    _mitemPaste.addActionListener(this);
    _mitemCopy= new JMenuItem("コピー(C)");
    _mitemCopy.setMnemonic(KeyEvent.VK_C);
    _menuEdit.add(_mitemCopy);
    _mitemCopy.addActionListener(this);

    _menuInfo= new JMenu("画像情報(I)");
    _menuInfo.setMnemonic(KeyEvent.VK_I);
    _menuInfo.addMenuListener(this);
    _mitemSize= new JMenuItem("画像サイズ(S)");
    _mitemSize.setMnemonic(KeyEvent.VK_S);
    _menuInfo.add(_mitemSize);
    _mitemSize.addActionListener(this);
    _mitemColors= new JMenuItem("画像内色数(C)");
    _mitemColors.setMnemonic(KeyEvent.VK_C);
    _menuInfo.add(_mitemColors);
    _mitemColors.addActionListener(this);

    _menuTransform= new JMenu("変換(T)");
    _menuTransform.setMnemonic(KeyEvent.VK_T);
    _menuTransform.addMenuListener(this);
    _mitemResize= new JMenuItem("サイズ変更(S)");
    _mitemResize.setMnemonic(KeyEvent.VK_S);
    _menuTransform.add(_mitemResize);
    _mitemResize.addActionListener(this);
    _mitemRGBFunc= new JMenuItem("RGB変換(R)");
    _mitemRGBFunc.setMnemonic(KeyEvent.VK_R);
    _menuTransform.add(_mitemRGBFunc);
    _mitemRGBFunc.addActionListener(this);
    _mitemXor= new JMenuItem("色反転(X)");
    _mitemXor.setMnemonic(KeyEvent.VK_X);
    _menuTransform.add(_mitemXor);
    _mitemXor.addActionListener(this);
    _mitemGray= new JMenuItem("白黒化(G)");
    _mitemGray.setMnemonic(KeyEvent.VK_G);
    _menuTransform.add(_mitemGray);
    _mitemGray.addActionListener(this);

    _menuCond= new JMenu("調整(C)");
    _menuCond.setMnemonic(KeyEvent.VK_C);
    _mitemCondRGB= new JMenuItem("RGB調整(R)");
    _mitemCondRGB.setMnemonic(KeyEvent.VK_R);
    _menuCond.add(_mitemCondRGB);
    _mitemCondRGB.addActionListener(this);
    _mitemCondHSB= new JMenuItem("HSB調整(H)");
    _mitemCondHSB.setMnemonic(KeyEvent.VK_H);
    _menuCond.add(_mitemCondHSB);
    _mitemCondHSB.addActionListener(this);
    _mitemCondGamma= new JMenuItem("ガンマ補正(G)");
    _mitemCondGamma.setMnemonic(KeyEvent.VK_G);
    _menuCond.add(_mitemCondGamma);
    _mitemCondGamma.addActionListener(this);
    _mitemPost= new JMenuItem("階調変更(P)");
    _mitemPost.setMnemonic(KeyEvent.VK_P);
    _menuCond.add(_mitemPost);
    _mitemPost.addActionListener(this);

    _menuFilter= new JMenu("フィルタ(L)");
    _menuFilter.setMnemonic(KeyEvent.VK_L);
    _mitemBluer= new JMenuItem("ぼかし(B)");
    _mitemBluer.setMnemonic(KeyEvent.VK_B);
    _menuFilter.add(_mitemBluer);
    _mitemBluer.addActionListener(this);
    _mitemUnsharp= new JMenuItem("アンシャープマスク(U)");
    _mitemUnsharp.setMnemonic(KeyEvent.VK_U);
    _menuFilter.add(_mitemUnsharp);
    _mitemUnsharp.addActionListener(this);
    _mitemOilPaint= new JMenuItem("油絵風(O)");
    _mitemOilPaint.setMnemonic(KeyEvent.VK_O);
    _menuFilter.add(_mitemOilPaint);
    _mitemOilPaint.addActionListener(this);
    _mitemPcamera= new JMenuItem("ピンホールカメラ風(P)");
    _mitemPcamera.setMnemonic(KeyEvent.VK_P);
    _menuFilter.add(_mitemPcamera);
    _mitemPcamera.addActionListener(this);

    _menuHelp= new JMenu("ヘルプ(H)");
    _menuHelp.setMnemonic(KeyEvent.VK_H);
    _mitemAbout= new JMenuItem("バージョン情報(A)");
    _mitemAbout.setMnemonic(KeyEvent.VK_A);
    _menuHelp.add(_mitemAbout);
    _mitemAbout.addActionListener(this);

    _mbMain.add(_menuFile);
    _mbMain.add(_menuEdit);
    _mbMain.add(_menuDef);
    _mbMain.add(_menuInfo);
    _mbMain.add(_menuTransform);
    _mbMain.add(_menuCond);
    _mbMain.add(_menuFilter);
    _mbMain.add(_menuHelp);
    setJMenuBar(_mbMain);

    Container c= getContentPane();

    // Starts with a 128x128 buffer so the panel has something to draw before any image is loaded.
    m_frame= new JIntFrameBuffer(128, 128);
    m_bp= new BMPanel(this);
    m_bp.setFrameBuffer(m_frame);
    // Scrollbars appear only when the panel, scaled by the view size, is larger than the visible
    // area.
    m_jp= new JScrollPane(m_bp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    m_lState= new JLabel(" ", SwingConstants.LEFT);
    // Row 0 holds the image with weighty 100 so it takes all spare space; row 1 holds the status
    // label with weighty 0, so it keeps its natural height.
    c.setLayout(new GridBagLayout());
    GridBagConstraints gbc= new GridBagConstraints();
    gbc.fill= GridBagConstraints.BOTH;
    gbc.weightx= 100;
    gbc.weighty= 100;
    gbc.gridx= 0;
    gbc.gridy= 0;
    gbc.gridwidth= 1;
    gbc.gridheight= 1;
    c.add(m_jp, gbc);
    gbc.weightx= 100;
    gbc.weighty= 0;
    gbc.gridx= 0;
    gbc.gridy= 1;
    gbc.gridwidth= 1;
    gbc.gridheight= 1;
    c.add(m_lState, gbc);

    // Makes the whole frame a drop target for move or copy actions; the object is not stored
    // because it stays attached to the component.
    new DropTarget(this,
        DnDConstants.ACTION_MOVE | 
        DnDConstants.ACTION_COPY, this, true);

    // Undo state, quality, view scale and preview size are set after the components are built;
    // setVisible follows only once every field has its value.
    _undo= new JIntFrameBuffer[UNDO_LEVEL];
    _undoIndex= -1;
    _jpgQuality= 80;
    _vsSize= 100;
    PREVIEW_SIZE= 160;
    _save= false;
    
    setTitle(_appName);
    setVisible(true);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
  }

  /**
   * Gets the clipboard image if one of the offered flavors has exactly Image as its representation
   * class; a missing clipboard, no contents, no such flavor or any failure while reading gives
   * null. Both Paste and menuSelected call it, so the clipboard is read each time the Edit menu
   * opens.
   */
  private Image getClipboardImage() {
    DataFlavor imageFlavor = null;
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Clipboard clipboard = toolkit.getSystemClipboard();
    if (clipboard == null) return null;
    Transferable content= clipboard.getContents(this);
    if (content == null) return null;
    DataFlavor[] flavors = content.getTransferDataFlavors();
    for (int i = 0; i < flavors.length; i++) {
      if (flavors[i].getRepresentationClass().equals(Image.class)) {
        imageFlavor = flavors[i];
        break;
      }
    }
    if (imageFlavor == null) return null;
    try {
      return (Image)content.getTransferData(imageFlavor);
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * onClick event handler
   */
  public void actionPerformed(ActionEvent e) {
    // Open: the chosen file is read and decoded; if assign refuses the pixels, the handler returns
    // before the title, directory, file and undo state change, so the previous image stays.
    if (e.getSource() == _mitemOpen) {
      JFileChooser fc= new JFileChooser();
      if (_currentDir != null) fc.setCurrentDirectory(_currentDir);
      fc.setFileFilter(new j8phImageFileFilter());
      int val= fc.showOpenDialog(this);
      if (val == JFileChooser.APPROVE_OPTION) {
        byte[] image= loadFile(fc.getSelectedFile());
        int[] pImg= j8phImageCodec.decode(image);
        if (!m_frame.assign(pImg)) return;
        String fname= fc.getSelectedFile().getAbsolutePath();
        setTitle(_appName + " - " + fname);

        _currentDir= fc.getCurrentDirectory();
        _currentFile= new File(fname);
        m_bp.setFrameBuffer(m_frame);
        // The new image may differ in size, so re-installing the viewport makes the scroll pane
        // lay out again.
        m_jp.setViewport(m_jp.getViewport());
        // Old snapshots belong to the previous image and would restore it over the new one, so
        // they are dropped.
        clearUndo();
        _save= false;
      }
      repaint();
    }

    // getURL is read right after show returns, so the result is only available once the dialog has
    // closed; a null URL means nothing was entered.
    if (e.getSource() == _mitemDownload) {
      DownloadURLDialog d= new DownloadURLDialog(this);
      d.show();
      if (d.getURL() != null) {
        BufferedImage bImg= null;
        try {
          // Any failure while fetching or decoding leaves bImg null, and the handler returns with
          // the current image untouched.
          bImg= ImageIO.read(new URL(d.getURL()));
        } catch (Exception ex) { bImg= null; }
        if (bImg == null) return;
        m_frame.assign(bImg);
        // A downloaded image has no local file, so _currentFile is cleared and overwrite save
        // stays disabled until Save As.
        setTitle("");
        _currentFile= null;
        _save= false;
        m_bp.setFrameBuffer(m_frame);
        m_jp.setViewport(m_jp.getViewport());
        clearUndo();
      }
      repaint();
    }

    // Overwrite save reuses the current path, which menuSelected guarantees is set whenever this
    // item is enabled. The format comes from the text after the last dot: for "/img/a.png"
    // lastIndexOf gives 6, idx is 7 and ext is "png".
    if (e.getSource() == _mitemSave) {
      String fname= _currentFile.getAbsolutePath();
      int idx= fname.lastIndexOf(".")+1;
      // Without a dot idx is 0, and a dot at position 0 gives 1, so both skip saving; idx above 1
      // means a dot appears after the first character.
      if (idx > 1) {
        String ext= fname.substring(idx);
        if (ext != null && ext.length() > 0) {
          byte[] data= j8phImageCodec.encode(m_frame.getPixels(),
                                             ext.toLowerCase(),
                                             _jpgQuality);
          // An empty encoder result or a failed write both show the same failure box; _save is
          // cleared only on success, so Save stays enabled after a failure.
          if (data == null || data.length <= 0
              || !writeFile(data, new File(fname)))
            JOptionPane.showMessageDialog(this, "画像を保存できませんでした。",
            "保存失敗", JOptionPane.PLAIN_MESSAGE);
          else _save= false;
        }
      }
    }
    
    // Save As asks before replacing an existing file; declining returns at once and skips the
    // repaint.
    if (e.getSource() == _mitemSaveAs) {
      JFileChooser fc= new JFileChooser();
      if (_currentDir != null) fc.setCurrentDirectory(_currentDir);
      fc.setFileFilter(new j8phImageFileFilter());
      int val= fc.showSaveDialog(this);
      if (val == JFileChooser.APPROVE_OPTION) {
        File f= fc.getSelectedFile();

        if (f.exists()) {
          int confirmOverwrite= JOptionPane.showConfirmDialog(this,
              "上書きしますか？", "上書き確認", JOptionPane.YES_NO_OPTION);
          if (confirmOverwrite != JOptionPane.YES_OPTION) return;
        }

        String fname= f.getAbsolutePath();
        int idx= fname.lastIndexOf(".")+1;
        // Uses the same extension rule as overwrite save; a name without a usable extension shows
        // a message asking for a bmp, jpg or png extension.
        if (idx > 1) {
          String ext= fname.substring(idx);
          if (ext != null && ext.length() > 0) {
            byte[] data= j8phImageCodec.encode(m_frame.getPixels(),
                                               ext.toLowerCase(),
                                               _jpgQuality);
            if (data == null || data.length <= 0)
              JOptionPane.showMessageDialog(this, "画像を保存できませんでした。",
              "保存失敗", JOptionPane.PLAIN_MESSAGE);
            else {
              File fi= new File(fname);
              if (!writeFile(data, fi)) {
                JOptionPane.showMessageDialog(this, "画像を保存できませんでした。",
                "保存失敗", JOptionPane.PLAIN_MESSAGE);
              } else {
                // Only a successful write adopts the new path as the current file, so later
                // overwrite saves go to it.
                _currentFile= fi;
                setTitle(_appName + " - " + fname);
                _save= false;
              }
            }
          }
          else JOptionPane.showMessageDialog(this, "ファイル名にはbmp/jpg/png拡張子をつけてください。",
            "保存失敗", JOptionPane.PLAIN_MESSAGE);
        }
        else JOptionPane.showMessageDialog(this, "ファイル名にはbmp/jpg/png拡張子をつけてください。",
          "保存失敗", JOptionPane.PLAIN_MESSAGE);
      }
      repaint();
    }

    if (e.getSource() == _mitemExit) {
      dispose();
      System.exit(0);
    }
    // Each view-size item scales the panel, relays out the scroll pane and records the matching
    // percent in _vsSize.
    if (e.getSource() == _mitemVS14) {
      m_bp.setViewSize(0.25);
      m_jp.setViewport(m_jp.getViewport());
      repaint();
      _vsSize= 25;
    }
    if (e.getSource() == _mitemVS12) {
      m_bp.setViewSize(0.5);
      m_jp.setViewport(m_jp.getViewport());
      repaint();
      _vsSize= 50;
    }
    if (e.getSource() == _mitemVS11) {
      m_bp.setViewSize(1.0);
      m_jp.setViewport(m_jp.getViewport());
      repaint();
      _vsSize= 100;
    }
    if (e.getSource() == _mitemJpgQuality) {
      JpgQualityDialog d= new JpgQualityDialog(this, _jpgQuality);
      d.show();
      // A result of 0 or less is taken as a cancel and keeps the previous quality.
      if (d.getJpgQuality() > 0) _jpgQuality= d.getJpgQuality();
      repaint();
    }

    // Undo copies the snapshot's pixels into the existing buffer instead of swapping objects, and
    // the snapshot's slot is released by loadUndo. _save is left unchanged.
    if (e.getSource() == _mitemUndo) {
      JIntFrameBuffer f= loadUndo();
      if (f != null) {
        m_frame.assign(f.getPixels());
        m_bp.setFrameBuffer(m_frame);
        m_jp.setViewport(m_jp.getViewport());
        repaint();
      }
    }
    // Paste behaves like a download: the pasted image has no file, so the title and path are
    // cleared and the undo history is dropped.
    if (e.getSource() == _mitemPaste) {
      Image img= getClipboardImage();
      if (img == null) return;
      m_frame.assign(img);
      setTitle("");
      _currentFile= null;
      _save= false;
      m_bp.setFrameBuffer(m_frame);
      m_jp.setViewport(m_jp.getViewport());
      clearUndo();
    }
    if (e.getSource() == _mitemCopy){
      // ImageSelection is passed both as the contents and as the clipboard owner, as setContents
      // takes a Transferable and a ClipboardOwner.
      ImageSelection imgSel = new ImageSelection(m_frame.getImage());
      Toolkit.getDefaultToolkit().getSystemClipboard().
        setContents(imgSel, imgSel);
    }
    if (e.getSource() == _mitemSize) {
      JOptionPane.showMessageDialog(this,
        "画像サイズ:" + m_frame.getWidth() + "×" +
        m_frame.getHeight() + "ピクセル",
        "画像サイズ", JOptionPane.PLAIN_MESSAGE);
      repaint();
    }
    if (e.getSource() == _mitemColors) {
      // getColors is called only when this item is chosen, and its count is shown in a message
      // box.
      int nColors= m_frame.getColors();
      JOptionPane.showMessageDialog(this,
        "色数:" + nColors, "画像内色数", JOptionPane.PLAIN_MESSAGE);
      repaint();
    }
    if (e.getSource() == _mitemResize) {
      // The dialog starts from the current width and height; a null size means it was cancelled.
      ResizeDialog d= new ResizeDialog(this);
      d.setOriginalSize(m_frame.getWidth(), m_frame.getHeight());
      d.show();
      if (d.getImageSize() != null) {
        // The snapshot is taken as soon as a size comes back, before the width and height are
        // checked, and the scaled pixels replace the buffer only when assign accepts them.
        saveUndo();
        int nw= d.getImageSize().width;
        int nh= d.getImageSize().height;
        if (nw > 0 && nh > 0) {
          int[] pImg= m_frame.getScaledPixels(nw, nh);
          if (pImg != null && m_frame.assign(pImg)) {
            m_bp.setFrameBuffer(m_frame);
            m_jp.setViewport(m_jp.getViewport());
          }
        }
      }
      repaint();
    }
    if (e.getSource() == _mitemRGBFunc) {
      RGBFuncDialog d= new RGBFuncDialog(this, m_frame);
      d.show();
      // A non-null value means the dialog was accepted; the buffer is changed in place with that
      // value.
      if (d.getValue() != null) {
        saveUndo();
        m_frame.rgbFunc(d.getValue());
        m_bp.setFrameBuffer(m_frame);
        m_jp.setViewport(m_jp.getViewport());
      }
      repaint();
    }
    if (e.getSource() == _mitemCondRGB) {
      RGBCondDialog d= new RGBCondDialog(this, m_frame);
      d.show();
      // The adjustment is applied only when getR() is below 256; any value of 256 or more skips
      // both the snapshot and the change.
      if (d.getR() < 256) {
        saveUndo();
        int r= d.getR();
        int g= d.getG();
        int b= d.getB();
        m_frame.addRGB(r, g, b);
        m_bp.setFrameBuffer(m_frame);
        m_jp.setViewport(m_jp.getViewport());
      }
      repaint();
    }
    if (e.getSource() == _mitemCondHSB) {
      HSBCondDialog d= new HSBCondDialog(this, m_frame);
      d.show();
      // Same rule as RGB adjustment: the hue must be below 256 for the change and its undo
      // snapshot to happen.
      if (d.getH() < 256) {
        saveUndo();
        int h= d.getH();
        int s= d.getS();
        int b= d.getB();
        m_frame.addHSB(h, s, b);
        m_bp.setFrameBuffer(m_frame);
        m_jp.setViewport(m_jp.getViewport());
      }
      repaint();
    }
    if (e.getSource() == _mitemCondGamma) {
      GammaCondDialog d= new GammaCondDialog(this, m_frame);
      d.show();
      if (d.getGamma() >= 0) {
        saveUndo();
        // The dialog returns gamma as a percent, so 150 becomes 1.5; a negative result skips the
        // change.
        m_frame.gamma(d.getGamma()/100.0);
        m_bp.setFrameBuffer(m_frame);
        m_jp.setViewport(m_jp.getViewport());
      }
      repaint();
    }
    if (e.getSource() == _mitemPost) {
      PostDialog d= new PostDialog(this, m_frame);
      d.show();
      // A negative red level skips the change; otherwise all three channel levels go to post.
      if (d.getR() >= 0) {
        saveUndo();
        m_frame.post(d.getR(), d.getG(), d.getB());
        m_bp.setFrameBuffer(m_frame);
        m_jp.setViewport(m_jp.getViewport());
      }
      repaint();
    }
    if (e.getSource() == _mitemBluer) {
      BluerDialog d= new BluerDialog(this, m_frame);
      d.show();
      // A negative first value skips the blur; the three values are passed to bluer in order.
      if (d.get0Pix() >= 0) {
        saveUndo();
        m_frame.bluer(d.get0Pix(), d.get1Pix(), d.get2Pix());
        m_bp.setFrameBuffer(m_frame);
        m_jp.setViewport(m_jp.getViewport());
      }
      repaint();
    }
    if (e.getSource() == _mitemUnsharp) {
      UnsharpDialog d= new UnsharpDialog(this, m_frame);
      d.show();
      if (d.getRange() > 0) {
        saveUndo();
        // A range of 0 or less skips the change; the strength is given in tenths, so 15 becomes
        // 1.5.
        m_frame.unsharp(d.getRange(), d.getVal()/10.0);
        m_bp.setFrameBuffer(m_frame);
        m_jp.setViewport(m_jp.getViewport());
      }
      repaint();
    }
    // Oil paint and pinhole camera have no dialog, so a snapshot is taken every time the item is
    // clicked.
    if (e.getSource() == _mitemOilPaint) {
      saveUndo();
      m_frame.oilPaint();
      m_bp.setFrameBuffer(m_frame);
      m_jp.setViewport(m_jp.getViewport());
      repaint();
    }
    if (e.getSource() == _mitemPcamera) {
      saveUndo();
      m_frame.pcamera();
      m_bp.setFrameBuffer(m_frame);
      m_jp.setViewport(m_jp.getViewport());
      repaint();
    }
    // Inverts every pixel in place, row by row; getters and setters take x before y. XOR with 0xff
    // flips an 8-bit channel, so 200 becomes 55. The size does not change, so the viewport is not
    // re-installed.
    if (e.getSource() == _mitemXor) {
      saveUndo();
      for (int i=0; i<m_frame.getHeight(); i++) {
        for (int j=0; j<m_frame.getWidth(); j++) {
          int r= m_frame.getR(j, i);
          int g= m_frame.getG(j, i);
          int b= m_frame.getB(j, i);
          r^= 0xff;
          g^= 0xff;
          b^= 0xff;
          m_frame.setR(j, i, r);
          m_frame.setG(j, i, g);
          m_frame.setB(j, i, b);
        }
      }
      m_bp.setFrameBuffer(m_frame);
      repaint();
    }
    if (e.getSource() == _mitemGray) {
      // Grayscale has no dialog; like inversion, it snapshots and then changes the buffer at its
      // current size.
      saveUndo();
      m_frame.gray();
      m_bp.setFrameBuffer(m_frame);
      repaint();
    }
    if (e.getSource() == _mitemAbout) {
      JOptionPane.showMessageDialog(this,
        "Javaフォトレタッチ Version 0.91 (C)2008 山田　太郎",
        "バージョン情報", JOptionPane.PLAIN_MESSAGE);
      repaint();
    }
  }

  /**
   * Releases every stored snapshot, asks the runtime to collect them, and marks the stack empty.
   */
  private void clearUndo() {
    if (_undoIndex >= 0) {
      for (int i=0; i<=_undoIndex; i++) { _undo[i]= null; }
      System.gc();
      _undoIndex= -1;
    }
  }

  /**
   * Marks the image as edited, then pushes a copy of the buffer made by the JIntFrameBuffer copy
   * constructor. Starting from -1, the first edit fills slot 0 and the second fills slot 1. On the
   * third, slot 1 moves into slot 0 and the new copy goes to slot 1, so the oldest is lost and the
   * index stays 1.
   */
  private void saveUndo() {
    _save= true;
    if (_undoIndex == UNDO_LEVEL-1) {
      for (int i=0; i<UNDO_LEVEL-1; i++) {
        _undo[i]= null;
        System.gc();
        _undo[i]= _undo[i+1];
      }
      _undo[UNDO_LEVEL-1]= new JIntFrameBuffer(m_frame);
    } else {
      _undo[++_undoIndex]= new JIntFrameBuffer(m_frame);
    }
  }

  private JIntFrameBuffer loadUndo() {
    // Pops the newest snapshot: with two stored, two undos bring the index back to -1, and the
    // next opening of the Edit menu disables Undo.
    if (_undoIndex < 0 || _undo[_undoIndex] == null) return null;
    else return _undo[_undoIndex--];
  }

  /**
   * on Menu event handler
   */
  public void menuCanceled(MenuEvent e) {

  }

  /**
   * on Menu event handler
   */
  public void menuDeselected(MenuEvent e) {

  }

  /**
   * on Menu event handler
   */
  public void menuSelected(MenuEvent e) {
    // update app Menu
    if (e.getSource() == _menuFile) {
      // Overwrite save needs both an edit since the last load or save and a known file path, which
      // keeps the Save handler away from a null file.
      _mitemSave.setEnabled(_save && _currentFile != null);
    }
    if (e.getSource() == _menuEdit) {
      // Undo is enabled whenever at least one snapshot exists, and Paste follows whether the
      // clipboard holds an image right now.
      _mitemUndo.setEnabled(_undoIndex >= 0);
      if (getClipboardImage() != null) _mitemPaste.setEnabled(true);
      else _mitemPaste.setEnabled(false);
    }
  }

  /**
   * Public setter for the status line under the image.
   */
  public void setStatus(String item) {
    m_lState.setText(item);
  }

  /**
   * Returns false when the file cannot be opened or the write throws; a failure while closing is
   * ignored and does not change the result.
   */
  private boolean writeFile(byte[] data, File file) {
    FileOutputStream fo= null;
    try {
      fo= new FileOutputStream(file);
    } catch (Exception ex) {
      fo= null;
    }
    if (fo == null) return false;
    boolean f= true;
    try { fo.write(data); } catch (Exception e) { f= false; }
    try { fo.close(); } catch (Exception e) {}
    return f;
  }

  /**
   * Reads the whole file into a buffer sized from file.length(); a null, missing or empty file
   * gives null, and so does one that cannot be opened.
   */
  private byte[] loadFile(File file) {
    if (file == null) return null;
    int fLen= (int)file.length();
    if (fLen < 1) return null;
    byte[] data= new byte[fLen];
    if (data == null) return null;
    FileInputStream fi= null;
    try {
      fi= new FileInputStream(file);
    } catch (Exception e) {
      fi= null;
    }
    if (fi == null) return null;
    try {
      int r;
      int len= fLen;
      int bytesRead= 0;
      // read may return fewer bytes than asked, so the loop moves the offset forward until the
      // expected length is done or the stream ends; read errors are swallowed and the buffer is
      // returned.
      while(len > 0 && (r= fi.read(data, bytesRead, len))!=-1) {
        bytesRead+= r;
        len-= r;
      }
      fi.close();
    } catch (Exception e) {
    }
    return data;
  }

  public void dragEnter(DropTargetDragEvent e) {
    // Accepts every drag as it enters, so the cursor shows a drop is allowed before the contents
    // are examined.
    e.acceptDrag(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
  }

  public void dragExit(DropTargetEvent e) {
  }

  public void dragOver(DropTargetDragEvent e) {
  }

  public void dropActionChanged(DropTargetDragEvent e) {
  }

  public void drop(DropTargetDropEvent e) {
    // Accepts the drop, then asks for a Java file list; if that flavor is not offered or fails,
    // the drop is reported complete and nothing changes.
    e.acceptDrop(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
    Transferable t= e.getTransferable();
    List fileList= null;
    try {
      fileList= (List)t.getTransferData(
        DataFlavor.javaFileListFlavor);
    } catch (Exception ex) {
      fileList= null;
    }
    if (fileList == null) {
      e.dropComplete(true);
      return;
    }
    // Only the first dropped file is loaded.
    File file= (File)fileList.get(0);

    byte[] image= loadFile(file);
    // The drop is reported complete before decoding, so a file that cannot be read or decoded
    // still ends the drag normally.
    e.dropComplete(true);
    if (image == null) return;

    int[] pImg= j8phImageCodec.decode(image);
    if (!m_frame.assign(pImg)) return;
    String fname= file.getAbsolutePath();
    setTitle(_appName + " - " + fname);
    
    // Follows the same steps as Open, except that the next chooser directory is taken from the
    // dropped file's parent.
    _currentDir= file.getParentFile();
    _currentFile= new File(fname);
    m_bp.setFrameBuffer(m_frame);
    m_jp.setViewport(m_jp.getViewport());
    clearUndo();
    _save= false;
    repaint();
  }
  
  public static void main(String[] args) {
    // The constructor builds and shows the window, so nothing needs to hold the instance.
    new j8ph();
  }
}
