/*
 * Shows a modal dialog where the user picks a level count from 2 to 256 for each of the red, green
 * and blue channels, and sees the effect on a reduced copy of the source image next to the
 * unchanged copy. The constructor scales the source once into _original. Every slider change
 * rebuilds _preview from it and pushes the pixels into the right-hand viewer. With the sync box
 * ticked, moving one slider sets the other two to the same value. Exec stores the three values and
 * Cancel stores -1; the caller reads them through getR, getG and getB after the modal show
 * returns.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
    ダイアログ
 */
public class PostDialog extends JDialog implements ActionListener,
                                                   ChangeListener,
                                                   ComponentListener {
    private j8ph _owner;
    private Box _views, _Rfields, _Gfields, _Bfields, _buttons;
    private PixelsViewer _viewO, _viewP;
    private JLabel _viewLabel, _Rlabel, _Glabel, _Blabel;
    private JSlider _Rslider, _Gslider, _Bslider;
    private JCheckBox _chk;
    private JButton _btnExec, _btnCancel;
    
    /**
     * Starts at -1 and goes back to -1 on Cancel, so closing the window without pressing a button
     * also reads as cancelled.
     */
    private int _r, _g, _b;         //  2-256:ok  -1:cancel
    /**
     * Scaled source pixels, shown by the left viewer and used as the starting point of every
     * preview.
     */
    private int[] _original;
    private JIntFrameBuffer _preview;
    
    public  PostDialog(j8ph owner, JIntFrameBuffer src) {
        super(owner, "階調変更", true);
        _owner = owner;
        
        int W = src.getWidth();
        int H = src.getHeight();
        int w, h;
        // Fits the longer side to PREVIEW_SIZE, or keeps it if already smaller, and scales the
        // other side in proportion with integer division. For example, a 400x300 source larger
        // than the limit gives w = PREVIEW_SIZE and h = 300*PREVIEW_SIZE/400, truncated. Square
        // sources take the else branch.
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
        _viewLabel = new JLabel("→");
        _viewP = new PixelsViewer(_original);
        _views.add(_viewO);
        _views.add(_viewLabel);
        _views.add(_viewP);
        
        _Rfields = Box.createHorizontalBox();
        _Rlabel = new JLabel("R:256階調");
        // Range 2 to 256 starting at 256, matching the label text; labels are rewritten only in
        // stateChanged.
        _Rslider = new JSlider(2, 256, 256);
        _Rslider.addChangeListener(this);
        _Rfields.add(Box.createHorizontalStrut(4));
        _Rfields.add(_Rlabel);
        _Rfields.add(Box.createHorizontalStrut(4));
        _Rfields.add(_Rslider);
        
        _Gfields = Box.createHorizontalBox();
        _Glabel = new JLabel("G:256階調");
        _Gslider = new JSlider(2, 256, 256);
        _Gslider.addChangeListener(this);
        _Gfields.add(Box.createHorizontalStrut(4));
        _Gfields.add(_Glabel);
        _Gfields.add(Box.createHorizontalStrut(4));
        _Gfields.add(_Gslider);
        
        _Bfields = Box.createHorizontalBox();
        _Blabel = new JLabel("B:256階調");
        _Bslider = new JSlider(2, 256, 256);
        _Bslider.addChangeListener(this);
        _Bfields.add(Box.createHorizontalStrut(4));
        _Bfields.add(_Blabel);
        _Bfields.add(Box.createHorizontalStrut(4));
        _Bfields.add(_Bslider);
        
        // Read only inside stateChanged and has no listener, so ticking it does not align sliders
        // that already differ until one of them moves.
        _chk = new JCheckBox("RGB連動", true);
        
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
        c.add(Box.createVerticalStrut(4));
        c.add(_chk);
        c.add(Box.createVerticalStrut(8));
        c.add(_buttons);
        c.add(Box.createVerticalStrut(4));
        
        setResizable(false);
        // Packing first means getWidth and getHeight below return the final size used to center
        // the dialog on the owner's bounds.
        pack();
        
        Rectangle rect = owner.getBounds(null);
        int cx = rect.x+rect.width/2;
        int cy = rect.y+rect.height/2;
        setLocation(cx-getWidth()/2, cy-getHeight()/2);
        
        _r = _g = _b = -1;
        
        addComponentListener(this);
    }
    
    public int getR() { return _r; }
    public int getG() { return _g; }
    public int getB() { return _b; }
    
    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==_btnExec) {
            //  OK
            _r = _Rslider.getValue();
            _g = _Gslider.getValue();
            _b = _Bslider.getValue();
            // Hiding the modal dialog ends the wait in the caller that showed it.
            hide();
        }
        if (e.getSource()==_btnCancel) {
            //  Cancel
            _r = _g = _b = -1;
            hide();
        }
    }

    public void stateChanged(ChangeEvent e) {
        int r = _Rslider.getValue();
        int g = _Gslider.getValue();
        int b = _Bslider.getValue();
        
        /*  プレビュー更新   */
        _preview.assign(_original);
        _preview.post(r, g, b);
        _viewP.setPixels(_preview.getPixels());
        repaint();
        
        /*  Rスライダー   */
        if (e.getSource()==_Rslider) {
            /*  R表示更新   */
            r = _Rslider.getValue();
            _Rlabel.setText("R:" + r + "階調");
            // Syncing calls setValue on the other sliders, which fires stateChanged again for each
            // one whose value actually changes; a slider already at that value fires nothing,
            // which ends the chain. For example, R moved to 8 with G and B at 256: the outer call
            // previews (8,256,256), setting G fires an event that previews (8,8,256) and sets B,
            // whose event previews (8,8,8).
            if (_chk.isSelected()) {
                /*  GB-Sync   */
                _Gslider.setValue(r);
                _Glabel.setText("G:" + r + "階調");
                _Bslider.setValue(r);
                _Blabel.setText("B:" + r + "階調");
            }
        }
        /*  Gスライダー   */
        if (e.getSource()==_Gslider) {
            /*  G表示更新   */
            g = _Gslider.getValue();
            _Glabel.setText("G:" + g + "階調");
            if (_chk.isSelected()) {
                /*  RB-Sync   */
                _Rslider.setValue(g);
                _Rlabel.setText("R:" + g + "階調");
                _Bslider.setValue(g);
                _Blabel.setText("B:" + g + "階調");
            }
        }
        /*  Bスライダー   */
        if (e.getSource()==_Bslider) {
            /*  B表示更新   */
            b = _Bslider.getValue();
            _Blabel.setText("B:" + b + "階調");
            if (_chk.isSelected()) {
                /*  RG-Sync   */
                _Rslider.setValue(b);
                _Rlabel.setText("R:" + b + "階調");
                _Gslider.setValue(b);
                _Glabel.setText("G:" + b + "階調");
            }
        }
    }
    
    public void componentHidden(ComponentEvent e) { }
    /**
     * Asks the owner frame to repaint every time the dialog moves.
     */
    public void componentMoved(ComponentEvent e) {
        _owner.repaint();
    }
    public void componentResized(ComponentEvent e) { }
    public void componentShown(ComponentEvent e) { }
}
