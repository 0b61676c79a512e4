/*
 * Shows a modal dialog where the user types a 3x4 table of numbers. There is one row each for the
 * new red, green and blue value, laid out as a factor on R, a factor on G, a factor on B and a
 * constant. The table starts with ones on the diagonal and zeros elsewhere. The preview button
 * parses every field, assigns _original to _preview, runs rgbFunc with the 12 numbers and shows
 * the result beside the unchanged scaled source; unlike the slider dialogs, nothing updates while
 * typing. Exec parses the same way and keeps the numbers for getValue, while Cancel leaves null.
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
import javax.swing.JTextField;

public class RGBFuncDialog extends JDialog implements ActionListener, ComponentListener {
        private j8ph _owner;
        private Box _views, _Rfields, _Gfields, _Bfields, _buttons;
        private PixelsViewer _viewO, _viewP;
        /**
         * Indexed [row][column]: rows 0, 1 and 2 are the R, G and B equations, and columns 0 to 3
         * hold the factor on R, G and B and then the constant, following the labels placed between
         * the fields.
         */
        private JTextField[][] _rgbFields;
        private JButton _btnExec, _btnPreview, _btnCancel;
        
        private int[] _original;
        private JIntFrameBuffer _preview;
        /**
         * Row-major copy of the table, set only by a successful Exec. It is null before that,
         * after a parse failure and after Cancel, so closing the window without Exec also yields
         * null.
         */
        private double[] _rgbVal;
        
        public  RGBFuncDialog(j8ph owner, JIntFrameBuffer src) {
                super(owner, "RGB変換", true);
                _owner = owner;
                
                int W = src.getWidth();
                int H = src.getHeight();
                int w, h;
                // Same fit as the slider dialogs: the longer side is capped at PREVIEW_SIZE and
                // the shorter side is scaled by the same ratio with integer truncation.
                if (W>H) {
                        w = (W<j8ph.PREVIEW_SIZE? W: j8ph.PREVIEW_SIZE);
                        h = H*w/W;
                }
                else {
                        h = (H<j8ph.PREVIEW_SIZE? H: j8ph.PREVIEW_SIZE);
                        w = W*h/H;
                }
                
                _views = Box.createHorizontalBox();
                _original = src.getScaledPixels(w, h);
                _preview = new JIntFrameBuffer(_original);
                _viewO = new PixelsViewer(_original);
                _viewP = new PixelsViewer(_original);
                _views.add(_viewO);
                _views.add(new JLabel("→"));
                _views.add(_viewP);
                
                _rgbFields = new JTextField[3][4];
                for (int i=0; i<3; i++) {
                        for (int j=0; j<4; j++) {
                                _rgbFields[i][j] = new JTextField();
                                // i==j puts 1.0 at [0][0], [1][1] and [2][2], the R row's factor
                                // on R, the G row's on G and the B row's on B; column 3, the
                                // constant, is never on the diagonal and stays 0.0.
                                if (i==j)
                                        _rgbFields[i][j].setText("1.0");
                                else
                                        _rgbFields[i][j].setText("0.0");
                        }
                }
                
                // Each row reads as an equation, "R=" field "R + " field "G + " field "B + "
                // field, so the field before "R + " is the factor on R and the last field stands
                // alone as the constant.
                _Rfields = Box.createHorizontalBox();
                _Rfields.add(new JLabel("R="));
                _Rfields.add(_rgbFields[0][0]);
                _Rfields.add(new JLabel("R + "));
                _Rfields.add(_rgbFields[0][1]);
                _Rfields.add(new JLabel("G + "));
                _Rfields.add(_rgbFields[0][2]);
                _Rfields.add(new JLabel("B + "));
                _Rfields.add(_rgbFields[0][3]);
                
                _Gfields = Box.createHorizontalBox();
                _Gfields.add(new JLabel("G="));
                _Gfields.add(_rgbFields[1][0]);
                _Gfields.add(new JLabel("R + "));
                _Gfields.add(_rgbFields[1][1]);
                _Gfields.add(new JLabel("G + "));
                _Gfields.add(_rgbFields[1][2]);
                _Gfields.add(new JLabel("B + "));
                _Gfields.add(_rgbFields[1][3]);
                
                _Bfields = Box.createHorizontalBox();
                _Bfields.add(new JLabel("B="));
                _Bfields.add(_rgbFields[2][0]);
                _Bfields.add(new JLabel("R + "));
                _Bfields.add(_rgbFields[2][1]);
                _Bfields.add(new JLabel("G + "));
                _Bfields.add(_rgbFields[2][2]);
                _Bfields.add(new JLabel("B + "));
                _Bfields.add(_rgbFields[2][3]);
                
                _buttons = Box.createHorizontalBox();
                _btnExec = new JButton("実行");
                _btnExec.addActionListener(this);
                _btnPreview = new JButton("確認");
                _btnPreview.addActionListener(this);
                _btnCancel = new JButton("中止");
                _btnCancel.addActionListener(this);
                _buttons.add(_btnExec);
                _buttons.add(Box.createHorizontalStrut(4));
                _buttons.add(_btnPreview);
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
                c.add(Box.createVerticalStrut(4));
                c.add(_buttons);
                c.add(Box.createVerticalStrut(4));
                
                setResizable(false);
                pack();
                
                Rectangle rect = owner.getBounds(null);
                int cx = rect.x+rect.width/2;
                int cy = rect.y+rect.height/2;
                setLocation(cx-getWidth()/2, cy-getHeight()/2);
                
                addComponentListener(this);
        }
        
        public double[] getValue() { return _rgbVal; }
        
        public void actionPerformed(ActionEvent e) {
                if (e.getSource()==_btnExec) {
                        // 実行
                        _rgbVal = new double[12];
                        for (int i=0; i<3; i++) {
                                for (int j=0; j<4; j++) {
                                        try {
                                                // Double.parseDouble throws on empty or non-numeric
                                                // text, and it also accepts forms such as "2.5e-1".
                                                // Any exception sets _rgbVal to null and returns
                                                // without hiding, so the dialog stays open for
                                                // correction.
                                                double val = Double.parseDouble(_rgbFields[i][j].getText());
                                                // Row-major flattening puts field [i][j] at j+i*4.
                                                // For example, the G row's factor on B, [1][2], goes
                                                // to index 6, and the B row's constant, [2][3], goes
                                                // to index 11.
                                                _rgbVal[j+i*4] = val;
                                        } catch(Exception ex) {
                                                // 不正な値
                                                _rgbVal = null;
                                                return;
                                        }
                                }
                        }
                        // Reached only when all 12 fields parsed, which ends the caller's modal
                        // wait.
                        hide();
                }
                if (e.getSource()==_btnPreview) {
                        // 確認
                        double[] v = new double[12];
                        for (int i=0; i<3; i++) {
                                for (int j=0; j<4; j++) {
                                        try {
                                                double val = Double.parseDouble(_rgbFields[i][j].getText());
                                                v[j+i*4] = val;
                                        } catch(Exception ex) {
                                                // 不正な値
                                                v = null;
                                                // On bad input the preview is left as it was, and no
                                                // message is shown.
                                                return;
                                        }
                                }
                        }
                        
                        // The preview buffer gets _original before rgbFunc runs, with the 12
                        // numbers in the same order Exec stores them.
                        _preview.assign(_original);
                        _preview.rgbFunc(v);
                        _viewP.setPixels(_preview.getPixels());
                        repaint();
                }
                
                if (e.getSource()==_btnCancel) {
                        // 中止
                        _rgbVal = null;
                        hide();
                }
        }
        
        public void componentHidden(ComponentEvent e) { }
        public void componentMoved(ComponentEvent e) {
                // Repaints the owner frame each time the dialog is moved.
                _owner.repaint();
        }
        public void componentResized(ComponentEvent e) { }
        public void componentShown(ComponentEvent e) { }
}
