/*
 * Displays a JIntFrameBuffer scaled by a view ratio and reports the pixel under the mouse to the
 * owner's status. setFrameBuffer copies the frame into the panel's own buffer, rebuilds the image
 * when the size changes and copies the pixels in; paintComponent draws that image at the scaled
 * size, which getPreferredSize also reports. The image exists only after the first setFrameBuffer
 * call.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
* 画像の表示を行うパネル
*/
public class BMPanel extends JPanel implements MouseMotionListener
{
private JIntFrameBuffer _frame;
private BufferedImage _img;
private int _width;
private int _height;
private int _imgWidth;
private int _imgHeight;
private j8ph _owner;
/**
 * Display ratio; the displayed size is the image size times this, truncated, e.g. a 200x150 image
 * at 0.5 gives 100x75.
 */
private double _vsSize;

/**
 * 画像表示を行うコンストラクタ
 * 
 * @param owner	プログラムのオーナ
 */
public BMPanel(j8ph owner)
{
	_owner = owner;
	_frame = new JIntFrameBuffer(128, 128);
	_vsSize = 1.0;
	this.addMouseMotionListener(this);
}

/**
 * 画像表示サイズを設定する関数
 * 
 * @param s	サイズの比率
 */
public boolean setViewSize(double s)
{
	if (s < 0.1)
	{
		return false;			// 縮小率が小さすぎる場合は処理しない
	}

	_vsSize = s;

	_width = (int)(_imgWidth * _vsSize);
	_height = (int)(_imgHeight * _vsSize);
	setSize(new Dimension(_width, _height));

	this.repaint();

	return true;
}

public void setFrameBuffer(JIntFrameBuffer aFrame)
{
	_frame.assign(aFrame);
	// Rebuild the image only when the dimensions change, so same-size updates reuse the existing
	// image.
	if (_frame.getWidth() != _imgWidth || _frame.getHeight() != _imgHeight)
	{
		setImageSize(_frame.getWidth(), _frame.getHeight());
	}
	updateImage();
	this.repaint();
}

private void setImageSize(int width, int height)
{
	_imgWidth = width;
	_imgHeight = height;
	_img = new BufferedImage(_imgWidth, _imgHeight, BufferedImage.TYPE_INT_RGB);
	_width = (int)(_imgWidth * _vsSize);
	_height = (int)(_imgHeight * _vsSize);
	setSize(new Dimension(_width, _height));
}

void updateImage()
{
	// Writes the whole frame buffer into the raster from the top-left corner, so the buffer must
	// hold at least the image's width times height values.
	_img.getRaster().setDataElements(0, 0, _imgWidth, _imgHeight,
		_frame.getBuffer());
}

/**
 * 再描画
 * 
 * @param g	グラフィックインスタンス
 */
public void paintComponent(Graphics g)
{
	if (_vsSize == 1.0)
	{
		g.drawImage(_img, 0, 0, this);
	}
	else
	{
		g.drawImage(_img, 0, 0, _width, _height, this);
	}
}

/**
 * 画像の表示サイズを取得する
 * 
 * @return 	現在の画像の表示サイズ
 */
public Dimension getPreferredSize()
{
	return new Dimension(_width, _height);
}

/**
 * マウスドラッグのイベント処理
 * 
 * @param evt	マウスイベント
 */
public void mouseDragged(MouseEvent evt)
{
}

/**
 * マウス移動のイベント処理
 * 
 * @param evt	マウスイベント
 */
public void mouseMoved(MouseEvent evt)
{
	// Maps view coordinates back to image pixels, e.g. ratio 2.0 and the mouse at (10,7) gives
	// pixel (5,3).
	int x = (int)(evt.getX() * (1.0 / _vsSize));
	int y = (int)(evt.getY() * (1.0 / _vsSize));
	if (x < _imgWidth && y < _imgHeight)
	{
		int r = _frame.getR(x, y);
		int g = _frame.getG(x, y);
		int b = _frame.getB(x, y);

		String buf = " (" + String.valueOf(x) + "," + String.valueOf(y)
			+ ")" + ":";
		buf += String.valueOf(r) + "," + String.valueOf(g) +
			"," + String.valueOf(b);
		_owner.setStatus(buf);
	}
}

}
