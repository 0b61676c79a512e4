/*
 * Wraps one Image for an AWT clipboard, offering it only under the standard image flavor;
 * getTransferData checks that flavor before handing back the held image.
 */
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * クリップボードに画像を渡すための Transferable
 */
public class ImageSelection implements Transferable, ClipboardOwner {
  private Image _image;

  public ImageSelection(Image image) {
    _image= image;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] { DataFlavor.imageFlavor };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    // A null or any other flavor gives false.
    return DataFlavor.imageFlavor.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor)
    throws UnsupportedFlavorException {
    // Other flavors throw rather than return the image.
    if (!isDataFlavorSupported(flavor))
      throw new UnsupportedFlavorException(flavor);
    return _image;
  }

  /**
   * Nothing is released when the clipboard contents are replaced.
   */
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
  }
}
