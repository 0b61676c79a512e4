/*
 * Modal dialog that lets the user pick blur weights for the centre pixel and for pixels at
 * distances 1 and 2, previews them on a corner of the image and hands the chosen values back. The
 * constructor copies the top-left region of the frame, at most PREVIEW_SIZE on each side, into
 * _original and a preview buffer. Preview restores the preview buffer from _original, applies
 * bluer with the slider values and shows the result. Execute stores the values and Cancel stores
 * -1; both hide the dialog, after which the caller reads get0Pix, get1Pix and get2Pix.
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
* JIntFrameBuffer クラスのぼかしメソッドを実行するための
* ダイアログクラス。
*/
public class BluerDialog extends JDialog implements ActionListener,
	ChangeListener, ComponentListener
{
private j8ph _owner;

private Box _views;					// プレビュー表示のレイアウト
private Box _0fields;				// 中心画素設定用
private Box _1fields;				// 距離1画素設定用
private Box _2fields;				// 距離2画素設定用
private Box _buttons;				// ボタン用

private PixelsViewer _viewO;		// ぼかし処理前の画像表示
private PixelsViewer _viewP;		// プレビュ用画像表示
private JLabel _viewLabel;			// 画像ラベル

private JLabel _0label;				// 中心画素ラベル
private JLabel _1label;				// 距離1画素ラベル
private JLabel _2label;				// 距離2画素ラベル

private JSlider _0slider;			// 中心画素設定用
private JSlider _1slider;			// 距離1画素設定用
private JSlider _2slider;			// 距離2画素設定用

private JButton _btnExec;
private JButton _btnPreview;
private JButton _btnCancel;

private int _0pix;					// 中心画素の指定値（％）
private int _1pix;					// 距離1画素の指定値（％）
private int _2pix;					// 距離2画素の指定値（％）

private int _original[];			// 処理対象の画素データ
private JIntFrameBuffer _preview;	// プレビュ用バッファ

/**
 * コンストラクタ
 * 
 * @param owner	プログラムのオーナ
 * @param aFrame	処理対象のフレームバッファ
 */

public BluerDialog(j8ph owner, JIntFrameBuffer aFrame)
{
	super(owner, "ぼかし", true);

	_owner = owner;

	int picWidth = aFrame.getWidth();
	int picHeight = aFrame.getHeight();

	int xPos = 0;
	int yPos = 0;

	int dWidth;
	int dHeight;

	// Clamp the preview region to PREVIEW_SIZE so a large image shows only its top-left corner,
	// while a smaller image is shown whole.
	if (picWidth < j8ph.PREVIEW_SIZE)
	{
		dWidth = picWidth;
	}
	else
	{
		dWidth = j8ph.PREVIEW_SIZE;
	}

	if (picHeight < j8ph.PREVIEW_SIZE)
	{
		dHeight = picHeight;
	}
	else
	{
		dHeight = j8ph.PREVIEW_SIZE;
	}

	_views = Box.createHorizontalBox();

	_original = aFrame.getSubPixels(xPos, yPos, dWidth, dHeight);
	_preview = new JIntFrameBuffer(_original);
	_viewO = new PixelsViewer(_original);
	_viewLabel = new JLabel("→");
	// Both viewers start from the original pixels; only the right one is replaced when a preview
	// is made.
	_viewP = new PixelsViewer(_original);
	_views.add(_viewO);
	_views.add(_viewLabel);
	_views.add(_viewP);

	_0fields = Box.createHorizontalBox();
	_0label = new JLabel("中心ピクセル:100%");
	// Sliders run from 0 to 100 percent; the centre starts at 100 and the others at 0, matching
	// the initial label text.
	_0slider = new JSlider(0, 100, 100);
	_0slider.addChangeListener(this);
	_0fields.add(Box.createHorizontalStrut(4));
	_0fields.add(_0label);
	_0fields.add(Box.createHorizontalStrut(4));
	_0fields.add(_0slider);

	_1fields = Box.createHorizontalBox();
	_1label = new JLabel("距離1のピクセル:0%");
	_1slider = new JSlider(0, 100, 0);
	_1slider.addChangeListener(this);
	_1fields.add(Box.createHorizontalStrut(4));
	_1fields.add(_1label);
	_1fields.add(Box.createHorizontalStrut(4));
	_1fields.add(_1slider);

	_2fields = Box.createHorizontalBox();
	_2label = new JLabel("距離2のピクセル:0%");
	_2slider = new JSlider(0, 100, 0);
	_2slider.addChangeListener(this);
	_2fields.add(Box.createHorizontalStrut(4));
	_2fields.add(_2label);
	_2fields.add(Box.createHorizontalStrut(4));
	_2fields.add(_2slider);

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
	c.add(_0fields);
	c.add(Box.createVerticalStrut(4));
	c.add(_1fields);
	c.add(Box.createVerticalStrut(4));
	c.add(_2fields);
	c.add(Box.createVerticalStrut(8));
	c.add(_buttons);
	c.add(Box.createVerticalStrut(4));
	setResizable(false);
	// pack must run before centring, since the offset uses the packed width and height.
	pack();

	Rectangle rect = owner.getBounds(null);
	// Centres the dialog on the owner, e.g. an owner at x=100 with width 800 has its centre at
	// 500, so a 300-wide dialog is placed at x=350.
	int x = rect.x + (rect.width / 2);
	int y = rect.y + (rect.height / 2);
	setLocation(x - (getWidth() / 2), y - (getHeight() / 2));

	// Starts unset so that reading the values without pressing Execute reports -1, the same as
	// Cancel.
	_0pix = -1;			// 指定値（未指定時は-1）
	_1pix = -1;			// 指定値（未指定時は-1）
	_2pix = -1;			// 指定値（未指定時は-1）

	addComponentListener(this);
}

/**
 * 指定されたぼかし濃度を返す関数
 * 
 * @return	中心画素の指定値（未指定時は-1）
 */
public int get0Pix()
{
	return _0pix;
}

/**
 * 指定されたぼかし濃度を返す関数
 * 
 * @return	距離1画素の指定値（未指定時は-1）
 */
public int get1Pix()
{
   return _1pix;
}

/**
 * 指定されたぼかし濃度を返す関数
 * 
 * @return	距離2画素の指定値（未指定時は-1）
 */
public int get2Pix()
{
   return _2pix;
}

/**
 * ボタンのイベント処理
 * 
 * @param ev	アクションイベント
 */
public void actionPerformed(ActionEvent ev)
{
	if (ev.getSource() == _btnExec)
	{
		// Values are stored only here; moving a slider by itself changes just its label.
		_0pix = _0slider.getValue();
		_1pix = _1slider.getValue();
		_2pix = _2slider.getValue();
		hide();
	}
	if (ev.getSource() == _btnPreview)
	{
		int val0 = _0slider.getValue();        // 中心画素指定値（％）
		int val1 = _1slider.getValue();        // 距離1画素指定値（％）
		int val2 = _2slider.getValue();        // 距離2画素指定値（％）

		// Reset the preview from the original first, so repeated previews do not blur an already
		// blurred image.
		_preview.assign(_original);
		repaint();
		_preview.bluer(val0, val1, val2);
		_viewP.setPixels(_preview.getPixels());
		repaint();
	}
	if (ev.getSource() == _btnCancel)
	{
		_0pix = -1;
		_1pix = -1;
		_2pix = -1;
		hide();
	}
}

/**
 * スライダーのイベント処理
 * 
 * @param ev	変更イベント
 */
public void stateChanged(ChangeEvent ev)
{
	// Each slider updates only its own label text with its current percentage.
	if (ev.getSource() == _0slider)
	{
		int val = _0slider.getValue();
		_0label.setText("中心ピクセル:" + String.valueOf(val) + "%");
	}
	if (ev.getSource() == _1slider)
	{
		int val = _1slider.getValue();
		_1label.setText("距離1のピクセル:" + String.valueOf(val) + "%");
	}
	if (ev.getSource() == _2slider)
	{
		int val = _2slider.getValue();
		_2label.setText("距離2のピクセル:" + String.valueOf(val) + "%");
	}
}

public void componentHidden(ComponentEvent ev)
{
}

public void componentMoved(ComponentEvent ev)
{
	// Repaint the owner so it is redrawn behind the moved dialog.
	_owner.repaint();
}

public void componentResized(ComponentEvent ev)
{
}

public void componentShown(ComponentEvent ev)
{
}

}
