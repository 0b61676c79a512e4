/*
 * Modal dialog for picking hue, saturation and brightness offsets for a clipped image, with a live
 * preview beside the unchanged original. The constructor scales the clip to a small preview, lays
 * out the previews, three sliders from -128 to 128 and two buttons, then centres the dialog on its
 * owner. Every slider change reapplies all three current offsets to the stored preview pixels and
 * updates only the moved slider's label. The buttons store the chosen offsets (or 999 on cancel)
 * and hide the dialog, after which the caller reads them through getH, getS and getB.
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
 * HSB成分調整ダイアログ
 *
 */
public class HSBCondDialog extends JDialog implements ActionListener, ChangeListener, ComponentListener
{
	private j8ph					_owner;		//オーナー

	private Box						_views;		//左右のプレビュー
	private Box						_Hfields;	//色相
	private Box						_Sfields;	//彩度
	private Box						_Bfields;	//明度
	private Box						_buttons;	//ボタン

	private PixelsViewer			_viewO;		//プレビュー	(元画像)
	private PixelsViewer			_viewP;		//プレビュー	(調整後)

	private JLabel					_viewLabel;	//間の矢印ラベル
	private JLabel					_Hlabel;	//色相ラベル
	private JLabel					_Slabel;	//彩度ラベル
	private JLabel					_Blabel;	//明度ラベル
	private JLabel					_Hhint;		//色相ヒント
	private JLabel					_Shint;		//彩度ヒント
	private JLabel					_Bhint;		//明度ヒント

	private JSlider					_Hslider;	//色相
	private JSlider					_Sslider;	//彩度
	private JSlider					_Bslider;	//明度

	private JButton					_btnExec;	//実行ボタン
	private JButton					_btnCancel;	//中止ボタン

	/**
	 * These stay at 999 until 実行 is pressed; since sliders never leave -128..128, 999 cannot be
	 * mistaken for a real offset.
	 */
	private int						_h;			//色相成分加算(h)
	private int						_s;			//彩度成分加算(s)
	private int						_b;			//明度成分加算(b)

	/**
	 * Scaled source pixels, given to both viewers and used as the starting point for every preview
	 * update.
	 */
	private int[]					_original;	//プレビューの元データ
	private JIntFrameBuffer			_preview;	//プレビュー用フレームバッファ

	public HSBCondDialog(j8ph owner, JIntFrameBuffer clip)
	{
		// The final true makes the dialog modal, so showing it blocks the caller until one of the
		// buttons hides it.
		super(owner, "HSB成分調整", true);

		_owner = owner;
		addComponentListener(this);

		//プレビュー用バッファの準備
		int w, h;
		int pw, ph;


		//元画像のアスペクト比は保ちつつ辺りが長い方をプレビューの基準とする
		w = clip.getWidth();
		h = clip.getHeight();
		// A square clip falls to the else branch; either branch gives the same result when w
		// equals h.
		if (w > h)		//すでにwに基準があるとき
		{
			if (w < j8ph.PREVIEW_SIZE)
				pw = w;
			else
				pw = j8ph.PREVIEW_SIZE;
			// Integer division truncates, e.g. an 800x600 clip with a limit of 200 gives pw=200
			// and ph=600*200/800=150.
			ph = h * pw / w;
		}
		else			//hに基準があるとき
		{
			if (h < j8ph.PREVIEW_SIZE)
				ph = h;
			else
				ph = j8ph.PREVIEW_SIZE;
			// A clip smaller than PREVIEW_SIZE on its long side keeps its own size instead of
			// being enlarged.
			pw = w * ph / h;
		}
		//元画像のピクセルを取得
		_original = clip.getScaledPixels(pw, ph);

		//プレビュー用フレームバッファ
		_preview = new JIntFrameBuffer(_original);

		_views = Box.createHorizontalBox();
		_viewO = new PixelsViewer(_original);			//元画像を表示
		_viewLabel = new JLabel("→");
		_viewP = new PixelsViewer(_original);			//処理後画像を表示
		_views.add(_viewO);
		_views.add(_viewLabel);
		_views.add(_viewP);

		_Hfields = Box.createHorizontalBox();
		_Hlabel = new JLabel("色相:0   ");
		_Hslider = new JSlider(-128, 128, 0);
		_Hslider.addChangeListener(this);
		_Hhint = new JLabel("?");
		_Hhint.setToolTipText("各ピクセルの色相に加算する値を設定");
		_Hfields.add(Box.createHorizontalStrut(4));
		_Hfields.add(_Hlabel);
		_Hfields.add(Box.createHorizontalStrut(4));
		_Hfields.add(_Hslider);
		_Hfields.add(Box.createHorizontalStrut(2));
		_Hfields.add(_Hhint);
		_Hfields.add(Box.createHorizontalStrut(4));

		_Sfields = Box.createHorizontalBox();
		_Slabel = new JLabel("彩度:0   ");
		_Sslider = new JSlider(-128, 128, 0);
		_Sslider.addChangeListener(this);
		_Shint = new JLabel("?");
		_Shint.setToolTipText("各ピクセルの彩度に加算する値を設定");
		_Sfields.add(Box.createHorizontalStrut(4));
		_Sfields.add(_Slabel);
		_Sfields.add(Box.createHorizontalStrut(4));
		_Sfields.add(_Sslider);
		_Sfields.add(Box.createHorizontalStrut(2));
		_Sfields.add(_Shint);
		_Sfields.add(Box.createHorizontalStrut(4));

		_Bfields = Box.createHorizontalBox();
		_Blabel = new JLabel("明度:0   ");
		_Bslider = new JSlider(-128, 128, 0);
		_Bslider.addChangeListener(this);
		_Bhint = new JLabel("?");
		_Bhint.setToolTipText("各ピクセルの明度に加算する値を設定");
		_Bfields.add(Box.createHorizontalStrut(4));
		_Bfields.add(_Blabel);
		_Bfields.add(Box.createHorizontalStrut(4));
		_Bfields.add(_Bslider);
		_Bfields.add(Box.createHorizontalStrut(2));
		_Bfields.add(_Bhint);
		_Bfields.add(Box.createHorizontalStrut(4));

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
		c.add(_Hfields);
		c.add(Box.createVerticalStrut(4));
		c.add(_Sfields);
		c.add(Box.createVerticalStrut(4));
		c.add(_Bfields);
		c.add(Box.createVerticalStrut(8));
		c.add(_buttons);
		c.add(Box.createVerticalStrut(4));

		setResizable(false);
		// pack must run before centring so that getWidth and getHeight give the laid-out dialog
		// size.
		pack();

		//オーナーの中央へ配置
		Rectangle rect = owner.getBounds(null);
		int wl = rect.x + rect.width / 2;
		int wt = rect.y + rect.height / 2;
		int dw = getWidth() / 2;
		int dh = getHeight() / 2;
		// Example: an owner at x=100 with width 600 has its centre at 400, so a 300-wide dialog is
		// placed at x=250; the same is done vertically.
		setLocation(wl - dw, wt - dh);

		//初期値 (999は未設定・中止を表す)
		_h = 999;
		_s = 999;
		_b = 999;

	}

	public int getH(){ return _h; } 		//設定された色相加算量
	public int getS(){ return _s; } 		//設定された彩度加算量
	public int getB(){ return _b; } 		//設定された明度加算量


	/**
	 * ActionListener の実装。ボタンが押されたときに呼ばれる
	 *
	 * @param event	イベント
	 */
	public void actionPerformed(ActionEvent event)
	{
		//実行がクリックされたら
		if (event.getSource() == _btnExec)
		{
			// Values are read only here, so slider moves followed by 中止 leave the getters
			// returning 999.
			_h = _Hslider.getValue();
			_s = _Sslider.getValue();
			_b = _Bslider.getValue();

			hide();
        }
        //中止がクリックされたら
        if (event.getSource() == _btnCancel)
        {
        	// Resetting to 999 also covers a dialog that is reused after an earlier 実行.
        	_h = 999;
        	_s = 999;
        	_b = 999;

            hide();
        }
	}

	/**
	 * ChangeListener の実装。スライダーの値が変更されたときに呼ばれる
	 *
	 * @param event	イベント
	 */
	public void stateChanged(ChangeEvent event)
	{
		// All three sliders are read whatever the source, so the preview always reflects the
		// combined offsets.
		int h = _Hslider.getValue();
		int s = _Sslider.getValue();
		int b = _Bslider.getValue();

		//バッファからデータを復元
		_preview.assign(_original);

		//HSB成分を加算する
		_preview.addHSB(h, s, b);

		//プレビューを更新して再表示
		_viewP.setPixels(_preview.getPixels());
		// repaint is needed because setPixels alone is not shown to redraw the viewer.
		repaint();

		//変更されたスライダーのラベルを更新
		if (event.getSource() == _Hslider)
		{
			// Only the label of the slider that fired is rewritten; the others keep their last
			// text.
			int value = _Hslider.getValue();
			_Hlabel.setText("色相:" + String.valueOf(value));
		}
		if (event.getSource() == _Sslider)
		{
			int value = _Sslider.getValue();
			_Slabel.setText("彩度:" + String.valueOf(value));
		}
		if (event.getSource() == _Bslider)
		{
			int value = _Bslider.getValue();
			_Blabel.setText("明度:" + String.valueOf(value));
		}
	}

	/**
	 * Only componentMoved does any work; the other ComponentListener callbacks are left empty.
	 */
	public void componentHidden(ComponentEvent e){}
	//ダイアログが動かされたとき、オーナーを再描画
	public void componentMoved(ComponentEvent e){ _owner.repaint(); }
	public void componentResized(ComponentEvent e){}
	public void componentShown(ComponentEvent e){}
}
