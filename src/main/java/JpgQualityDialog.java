/*
 * Modal dialog that lets the user pick a JPEG save quality from 1 to 100 with a slider, showing
 * the value live in a label. Because it is modal, a caller that shows it waits until Exec or
 * Cancel hides it, then reads getJpgQuality. That returns the slider value after Exec and 0 after
 * Cancel, a value the slider cannot produce since its minimum is 1. The dialog is centred on its
 * owner, and moving it repaints the owner.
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

public class JpgQualityDialog
	extends JDialog implements ActionListener,ChangeListener,ComponentListener{

  private j8ph _owner;
  private Box _fields;
  private Box _buttons;
  private JLabel _label;
  private JSlider _slider;
  private JButton _btnExec;
  private JButton _btnCancel;
  /**
   * Holds the value passed in until actionPerformed replaces it.
   */
  private int _jq;

	public JpgQualityDialog(j8ph owner,int jq){
  	super(owner,"jpg保存品質",true);

    _owner=owner;
    _jq=jq;

    _fields=Box.createHorizontalBox();
    _label=new JLabel("保存品質:"+_jq);
    _slider=new JSlider(1,100,_jq);
    _slider.addChangeListener(this);
    _fields.add(Box.createHorizontalStrut(4));
    _fields.add(_label);
    _fields.add(Box.createHorizontalStrut(4));
    _fields.add(_slider);

    _buttons=Box.createHorizontalBox();
    _btnExec=new JButton("設定");
    _btnExec.addActionListener(this);
    _btnCancel=new JButton("中止");
    _btnCancel.addActionListener(this);
    _buttons.add(_btnExec);
    _buttons.add(Box.createHorizontalStrut(4));
    _buttons.add(_btnCancel);

    Container c=getContentPane();
    c.setLayout(new BoxLayout(c,BoxLayout.Y_AXIS));
    c.add(_fields);
    c.add(Box.createVerticalStrut(4));
    c.add(_buttons);
    c.add(Box.createVerticalStrut(4));

    setResizable(false);
		pack();

		// pack runs first so that getWidth and getHeight are known when the dialog is centred on
		// the owner's bounds.
		Rectangle rect=owner.getBounds(null);
    int x=rect.x+rect.width/2;
    int y=rect.y+rect.height/2;
    setLocation(x-getWidth()/2,y-getHeight()/2);
    addComponentListener(this);
    repaint();
  }

  public int getJpgQuality(){
  	return(_jq);
  }

  /**
   * Updates only the label; _jq keeps its value until Exec is pressed.
   */
  public void stateChanged(ChangeEvent e){
    _label.setText("保存品質:"+_slider.getValue());
  }

	public void actionPerformed(ActionEvent e){
    if(e.getSource()==_btnExec){
      _jq=_slider.getValue();
    	setVisible(false);
    }
    if(e.getSource()==_btnCancel){
      _jq=0;
    	setVisible(false);
    }
  }

  public void componentHidden(ComponentEvent e){
  }

  public void componentMoved(ComponentEvent e){
	  _owner.repaint();
  }

  public void componentResized(ComponentEvent e){
  }

  public void componentShown(ComponentEvent e){
  }
}
