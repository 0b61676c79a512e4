/*
 * Shows a modal dialog where the user sets a signed amount from -128 to 128 for each of the red,
 * green and blue channels, and sees the effect on a reduced copy of the source image. The
 * constructor scales the source once into _original, which is shown unchanged on the left. Every
 * slider change assigns _original to _preview, applies the three current amounts through addRGB
 * and shows the result on the right. The sliders move independently. Exec stores the slider values
 * and Cancel stores 999 in all three; the caller reads them through getR, getG and getB once the
 * modal show returns.
 */
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
        ダイアログ
 */
public class RGBCondDialog extends JDialog implements ActionListener,
                                                                                                          ChangeListener,
                                                                                                          ComponentListener {
        private j8ph _owner;
        private Box _views, _Rfields, _Gfields, _Bfields, _buttons;
        private PixelsViewer _viewO, _viewP;
        private JLabel _viewLabel, _Rlabel, _Glabel, _Blabel,
                                _Rhint, _Ghint, _Bhint;
        private JSlider _Rslider, _Gslider, _Bslider;
        private JButton _btnExec, _btnCancel;
        
        /**
         * 999 marks cancel because 0 and negative amounts are valid results, and it lies outside
         * -128..128, so testing any one of the three is enough. It is also set in the constructor,
         * so closing the window without a button reads as cancelled.
         */
        private int _r, _g, _b;         //   -128-128:ok  999:cancel
        private int[] _original;
        private JIntFrameBuffer _preview;
        
        public  RGBCondDialog(j8ph owner, JIntFrameBuffer src) {
                super(owner, "RGB成分調整", true);
                _owner = owner;
                
                int W = src.getWidth();
                int H = src.getHeight();
                int w, h;
                // The longer side becomes the smaller of itself and PREVIEW_SIZE, and the shorter
                // side is scaled by the same ratio with truncation. For example, 300x400 larger
                // than the limit gives h = PREVIEW_SIZE and w = 300*PREVIEW_SIZE/400. Equal sides
                // use the else branch.
                if (W>H) {
                        w = (W<j8ph.PREVIEW_SIZE? W: j8ph.PREVIEW_SIZE);
                        h = H*w/W;
                }
                else {
                        h = (H<j8ph.PREVIEW_SIZE? H: j8ph.PREVIEW_SIZE);
                        w = W*h/H;
                }
                
                _original = src.getScaledPixels(w, h);
                // Working buffer for the right-hand view; it is assigned _original again before
                // each addRGB call.
                _preview = new JIntFrameBuffer(_original);
                
                _views = Box.createHorizontalBox();
                _viewO = new PixelsViewer(_original);
                _viewLabel = new JLabel("→");
                _viewP = new PixelsViewer(_original);
                _views.add(_viewO);
                _views.add(_viewLabel);
                _views.add(_viewP);
                
                _Rfields = Box.createHorizontalBox();
                _Rlabel = new JLabel("R:0   ");
                // Centered at 0, so the dialog opens with every amount at zero, matching the "0"
                // in the label.
                _Rslider = new JSlider(-128, 128, 0);
                _Rslider.addChangeListener(this);
                _Rhint = new JLabel("?");
                // The "?" label's tooltip says the slider value is added to that colour component
                // of every pixel.
                _Rhint.setToolTipText("各ピクセルの赤成分に加算する値を設定");
                _Rfields.add(Box.createHorizontalStrut(4));
                _Rfields.add(_Rlabel);
                _Rfields.add(Box.createHorizontalStrut(4));
                _Rfields.add(_Rslider);
                _Rfields.add(Box.createHorizontalStrut(1));
                _Rfields.add(_Rhint);
                _Rfields.add(Box.createHorizontalStrut(2));
                
                _Gfields = Box.createHorizontalBox();
                _Glabel = new JLabel("G:0   ");
                _Gslider = new JSlider(-128, 128, 0);
                _Gslider.addChangeListener(this);
                _Ghint = new JLabel("?");
                _Ghint.setToolTipText("各ピクセルの緑成分に加算する値を設定");
                _Gfields.add(Box.createHorizontalStrut(4));
                _Gfields.add(_Glabel);
                _Gfields.add(Box.createHorizontalStrut(4));
                _Gfields.add(_Gslider);
                _Gfields.add(Box.createHorizontalStrut(1));
                _Gfields.add(_Ghint);
                _Gfields.add(Box.createHorizontalStrut(2));
                
                _Bfields = Box.createHorizontalBox();
                _Blabel = new JLabel("B:0   ");
                _Bslider = new JSlider(-128, 128, 0);
                _Bslider.addChangeListener(this);
                _Bhint = new JLabel("?");
                _Bhint.setToolTipText("各ピクセルの青成分に加算する値を設定");
                _Bfields.add(Box.createHorizontalStrut(4));
                _Bfields.add(_Blabel);
                _Bfields.add(Box.createHorizontalStrut(4));
                _Bfields.add(_Bslider);
                _Bfields.add(Box.createHorizontalStrut(1));
                _Bfields.add(_Bhint);
                _Bfields.add(Box.createHorizontalStrut(2));
                
                _buttons = Box.createHorizontalBox();
                _btnExec = new JButton("実行");
                _btnExec.addActionListener(this);
                _btnCancel = new JButton("中止");
                _btnCancel.addActionListener(this);
                _buttons.add(_btnExec);
                _buttons.add(Box.createHorizontalStrut(4));
                _buttons.add(_btnCancel);
                
                Container c = getContentPane();
                c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
                c.add(Box.createVerticalStrut(4));
                c.add(_views);
                c.add(Box.createVerticalStrut(4));
                c.add(_Rfields);
                c.add(Box.createVerticalStrut(4));
                c.add(_Gfields);
                c.add(Box.createVerticalStrut(4));
                c.add(_Bfields);
                c.add(Box.createVerticalStrut(8));
                c.add(_buttons);
                c.add(Box.createVerticalStrut(4));
                
                setResizable(false);
                pack();
                
                // Centers the dialog on the owner's bounds, using the size fixed by pack;
                // getBounds(null) returns a new Rectangle.
                Rectangle rect = owner.getBounds(null);
                int cx = rect.x+rect.width/2;
                int cy = rect.y+rect.height/2;
                setLocation(cx-getWidth()/2, cy-getHeight()/2);
                
                _r = _g = _b = 999;
                
                addComponentListener(this);
        }
        
        public int getR() { return _r; }
        public int getG() { return _g; }
        public int getB() { return _b; }
        
        /**
         * Exec and Cancel are told apart by event source; any other source changes nothing.
         */
        public void actionPerformed(ActionEvent e) {
                if (e.getSource()==_btnExec) {
                        //  OK
                        _r = _Rslider.getValue();
                        _g = _Gslider.getValue();
                        _b = _Bslider.getValue();
                        // Hiding ends the modal wait in the caller, which then reads the stored
                        // values.
                        hide();
                }
                if (e.getSource()==_btnCancel) {
                        //  Cancel
                        _r = _g = _b = 999;
                        hide();
                }
        }
        
        /**
         * Any slider change redraws the whole preview from all three current values, so the
         * right-hand view matches every slider after the event.
         */
        public void stateChanged(ChangeEvent e) {
                //  on Slide
                int r = _Rslider.getValue();
                int g = _Gslider.getValue();
                int b = _Bslider.getValue();
                
                /*  プレビュー更新   */
                _preview.assign(_original);
                _preview.addRGB(r, g, b);
                _viewP.setPixels(_preview.getPixels());
                repaint();
                
                /*  Rスライダー   */
                if (e.getSource()==_Rslider) {
                        /*  R表示更新   */
                        r = _Rslider.getValue();
                        _Rlabel.setText("R:" + r);
                }
                /*  Gスライダー   */
                if (e.getSource()==_Gslider) {
                        /*  G表示更新   */
                        g = _Gslider.getValue();
                        _Glabel.setText("G:" + g);
                }
                /*  Bスライダー   */
                if (e.getSource()==_Bslider) {
                        /*  B表示更新   */
                        b = _Bslider.getValue();
                        _Blabel.setText("B:" + b);
                }
        }
        
        public void componentHidden(ComponentEvent e) { }
        /**
         * Repaints the owner frame on each move of the dialog.
         */
        public void componentMoved(ComponentEvent e) {
                _owner.repaint();
        }
        public void componentResized(ComponentEvent e) { }
        public void componentShown(ComponentEvent e) { }
}
