/*
 * Modal dialog where the user picks a gamma value for a JIntFrameBuffer while watching a live
 * preview. The constructor scales the frame down to a preview and shows it twice: unchanged on the
 * left, corrected on the right. Each slider move re-runs gamma on a copy of the preview pixels.
 * Exec stores the slider value and Cancel stores -1; the caller reads it with getGamma after the
 * modal dialog closes.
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
* JIntFrameBuffer クラスのガンマ関数実行メソッドが用いる
* 各種パラメータを設定するためのダイアログ
*/
public class GammaCondDialog extends JDialog implements ActionListener,
	ChangeListener, ComponentListener
{
private j8ph _owner;
private PixelsViewer _viewO;		// 処理対象画像のプレビュ表示
private PixelsViewer _viewP;		// 処理後画像のプレビュ表示
private JLabel _viewLabel;			// プレビュ表示画像のラベル
private Box _views;					// プレビュ表示画像用ボックス
private Box _fields;				// 入力フィールド用ボックス
private Box _buttons;				// ボタン用ボックス
private JLabel _label;
private JSlider _slider;
private JButton _btnView;
private JButton _btnExec;
private JButton _btnCancel;
/**
 * Slider value in hundredths, or -1 when no value was accepted.
 */
private int _gamma;
private int[] _original;			// 処理対象の画素データ
private JIntFrameBuffer _preview;	// プレビュ処理バッファ

public GammaCondDialog(j8ph owner, JIntFrameBuffer aFrame)
{
	super(owner, "ガンマ補正", true);
	_owner = owner;

	int picWidth = aFrame.getWidth();
	int picHeight = aFrame.getHeight();

	int dWidth;
	int dHeight;

	// Caps the longer side at PREVIEW_SIZE and scales the other side to keep the aspect ratio,
	// truncating by integer division. A side already below the cap keeps its size, and square
	// images take the else branch.
	if (picWidth > picHeight)
	{
		if (picWidth < j8ph.PREVIEW_SIZE)
		{
			dWidth = picWidth;
		}
		else
		{
			dWidth = j8ph.PREVIEW_SIZE;
		}
		dHeight = picHeight * dWidth / picWidth;
	}
	else
	{
		if (picHeight < j8ph.PREVIEW_SIZE)
		{
			dHeight = picHeight;
		}
		else
		{
			dHeight = j8ph.PREVIEW_SIZE;
		}
		dWidth = picWidth * dHeight / picHeight;
	}

	_views = Box.createHorizontalBox();

	_original = aFrame.getScaledPixels(dWidth, dHeight);
	_preview = new JIntFrameBuffer(_original);
	_viewO = new PixelsViewer(_original);
	_viewLabel = new JLabel("→");
	// Both viewers start from the same pixels, so the right one matches the left until the slider
	// moves.
	_viewP = new PixelsViewer(_original);
	_views.add(Box.createVerticalGlue());
	_views.add(_viewO);
	_views.add(Box.createHorizontalStrut(2));
	_views.add(_viewLabel);
	_views.add(Box.createHorizontalStrut(2));
	_views.add(_viewP);
	_views.add(Box.createVerticalGlue());

	_fields = Box.createHorizontalBox();
	_label = new JLabel("ガンマ補正:1.00");
	// Range 0..200 maps to gamma 0.00..2.00, starting at 1.00.
	_slider = new JSlider(0, 200, 100);
	_slider.addChangeListener(this);
	_fields.add(Box.createHorizontalStrut(4));
	_fields.add(_label);
	_fields.add(Box.createHorizontalStrut(4));
	_fields.add(_slider);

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
	c.add(_fields);
	c.add(Box.createVerticalStrut(4));
	c.add(_buttons);
	c.add(Box.createVerticalStrut(4));
	setResizable(false);
	pack();

	// Centres the dialog on the owner, e.g. owner x=100, width=800 and dialog width 300 give
	// 500-150=350.
	Rectangle rect = owner.getBounds(null);
	int x = rect.x + (rect.width / 2);
	int y = rect.y + (rect.height / 2);
	setLocation(x - (getWidth() / 2), y - (getHeight() / 2));

	// Stays -1 if the window is closed without pressing a button.
	_gamma = -1;
	addComponentListener(this);
	this.repaint();
}

public int getGamma()
{
	return _gamma;
}

public void actionPerformed(ActionEvent ev)
{
	if (ev.getSource() == _btnExec)
	{
		// Returned in hundredths, e.g. 150 means gamma 1.5.
		_gamma = _slider.getValue();
		hide();
	}
	if (ev.getSource() == _btnCancel)
	{
		_gamma = -1;
		hide();
	}
}

public void stateChanged(ChangeEvent ev)
{
	if (ev.getSource() == _slider)
	{
		int val = _slider.getValue();
		// val/100.0 prints as, e.g., "1.5" for 150, not in the initial "1.00" form.
		_label.setText("ガンマ補正:" + String.valueOf(val / 100.0));
		// Reloads the unmodified pixels first so the correction does not stack over earlier slider
		// positions.
		_preview.assign(_original);
		_preview.gamma(val / 100.0);
		_viewP.setPixels(_preview.getPixels());
		repaint();	
	}
}

public void componentHidden(ComponentEvent ev)
{
}

public void componentMoved(ComponentEvent ev)
{
	// Repaints the owner so areas uncovered by moving the dialog are redrawn.
	_owner.repaint();
}

public void componentResized(ComponentEvent ev)
{
}

public void componentShown(ComponentEvent ev)
{
}

}
