/*
 * Modal dialog that asks for a download URL: Decide stores the field text and Cancel stores null,
 * and both hide the dialog so the caller's show call returns and it can read getURL.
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

/**
* ダウンロードするファイル（画像）の URL を入力するためのダイアログ
*/
public class DownloadURLDialog extends JDialog implements ActionListener,
	ComponentListener
{
private j8ph _owner;
private Box _fields;
private Box _buttons;
private JLabel _label;
private JTextField _text;
private JButton _btnExec;
private JButton _btnCancel;
/**
 * Null until Decide is pressed and again after Cancel; Decide with an empty field stores an empty
 * string, not null, and the text is not checked.
 */
private String _url;

public DownloadURLDialog(j8ph owner)
{
	super(owner, "ダウンロードURL指定", true);
	_owner = owner;
	_fields = Box.createHorizontalBox();
	_label = new JLabel("URL:");
	// Field sized for 32 columns; this sets only its preferred width and does not limit the URL
	// length.
	_text = new JTextField(32);
	_fields.add(Box.createHorizontalStrut(4));
	_fields.add(_label);
	_fields.add(Box.createHorizontalStrut(4));
	_fields.add(_text);

	_buttons = Box.createHorizontalBox();
	_btnExec = new JButton("決定");
	_btnExec.addActionListener(this);
	_btnCancel = new JButton("中止");
	_btnCancel.addActionListener(this);
	_buttons.add(_btnExec);
	_buttons.add(Box.createHorizontalStrut(4));
	_buttons.add(_btnCancel);

	Container c = getContentPane();
	c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
	c.add(_fields);
	c.add(Box.createVerticalStrut(4));
	c.add(_buttons);
	c.add(Box.createVerticalStrut(4));
	setResizable(false);
	pack();
	Rectangle rect = owner.getBounds(null);
	int x = rect.x + (rect.width / 2);
	int y = rect.y + (rect.height / 2);
	// Centres the dialog on the owner using the packed size, e.g. an owner centre of y=400 and a
	// dialog height of 100 gives y=350.
	setLocation(x - (getWidth() / 2), y - (getHeight() / 2));
	addComponentListener(this);
	this.repaint();
}

public String getURL()
{
	return _url;
}

/**
 * 実行／中止ボタンのイベント処理
 * 
 * @param ev	Java アクションイベント
 */
public void actionPerformed(ActionEvent ev)
{
	if (ev.getSource() == _btnExec)
	{
		_url = _text.getText();
		hide();
	}
	if (ev.getSource() == _btnCancel)
	{
		_url = null;
		hide();
	}
}

public void componentHidden(ComponentEvent ev)
{
}

public void componentMoved(ComponentEvent ev)
{
	// Redraw the owner whenever the dialog is moved over it.
	_owner.repaint();
}

public void componentResized(ComponentEvent ev)
{
}

public void componentShown(ComponentEvent ev)
{
}

}
