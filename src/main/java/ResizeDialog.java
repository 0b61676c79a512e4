/*
 * Modal dialog that asks for a new width and height, starting from an original size. The
 * constructor lays out the fields and buttons, packs the window and centers it on the owner. The
 * caller then passes the current size with setOriginalSize, shows the dialog, and after it hides
 * reads the result through getImageSize. While the aspect checkbox is ticked, each width edit
 * rewrites the height in proportion to the original size. Moving the dialog repaints the owner.
 */
import java.awt.Container;
import java.awt.Dimension;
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
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ResizeDialog extends JDialog
implements ActionListener, DocumentListener, ComponentListener
{
	private j8ph _owner;

	private JTextField _widthField;
	private JTextField _heightField;
	private JCheckBox _chk;
	private Box _fields;
	private Box _buttons;
	private JButton _btnExec;
	private JButton _btnCancel;

	/**
	 * Size passed to setOriginalSize; the ratio between these two values drives the automatic
	 * height.
	 */
	private int _originalWidth;
	private int _originalHeight;
	/**
	 * Result read by getImageSize: -1 after construction or cancel, 0 when the field text does not
	 * parse, otherwise the parsed value.
	 */
	private int _width;
	private int _height;

	public ResizeDialog( j8ph owner )
	{
		// invoke superclass constructor
		super( owner, "サイズ変更", true );

		// owner frame
		_owner = owner;

		// repaint owner frame when dialog is moved
		addComponentListener( this );

		// input fields (w,h)
		_fields = Box.createHorizontalBox();

		_widthField = new JTextField( 8 );
		_widthField.getDocument().addDocumentListener( this );

		_heightField = new JTextField( 8 );
		_heightField.getDocument().addDocumentListener( this );

		_chk = new JCheckBox( "縦横比維持", true );

		_fields.add( Box.createHorizontalStrut( 4 ) );
		_fields.add( new JLabel( "横幅" ) );
		_fields.add( Box.createHorizontalStrut( 4 ) );
		_fields.add( _widthField );
		_fields.add( Box.createHorizontalStrut( 4 ) );
		_fields.add( new JLabel( "高さ" ) );
		_fields.add( Box.createHorizontalStrut( 4 ) );
		_fields.add( _heightField );
		_fields.add( Box.createHorizontalStrut( 4 ) );
		_fields.add( _chk );
		_fields.add( Box.createHorizontalStrut( 4 ) );

		// buttons (exec, cancel)
		_buttons = Box.createHorizontalBox();

		_btnExec = new JButton( "実行" );
		_btnExec.addActionListener( this );

		_btnCancel = new JButton( "キャンセル" );
		_btnCancel.addActionListener( this );

		_buttons.add( _btnExec );
		_buttons.add( Box.createHorizontalStrut( 4 ) );
		_buttons.add( _btnCancel );

		// setup layout
		Container contentPane = getContentPane();
		contentPane.setLayout( new BoxLayout( contentPane, BoxLayout.Y_AXIS ) );
		contentPane.add( Box.createVerticalStrut( 4 ) );
		contentPane.add( _fields );
		contentPane.add( Box.createVerticalStrut( 8 ) );
		contentPane.add( _buttons );
		contentPane.add( Box.createVerticalStrut( 4 ) );

		// not resizable
		setResizable( false );

		// resize window for packing
		pack();

		// get owner frame's bound
		Rectangle owner_bounds = owner.getBounds( null );

		// calc owner frame's center
		int owner_cx = owner_bounds.x + ( owner_bounds.width / 2 );
		int owner_cy = owner_bounds.y + ( owner_bounds.height / 2 );

		// set dialog box's center equal to owner frame's center
		setLocation( owner_cx - getWidth() / 2, owner_cy - getHeight() / 2 );

		// set return value to error code
		_width = -1;
		// Until Execute is pressed, getImageSize returns null.
		_height = -1;
	}

	/**
	 * Setting the width text fires fieldUpdate, which recomputes the height from the same ratio;
	 * the height text is then set directly to h.
	 */
	public void setOriginalSize( int w, int h )
	{
		_originalWidth = w;
		_originalHeight = h;

		_widthField.setText( String.valueOf( w ) );
		_heightField.setText( String.valueOf( h ) );
	}

	/**
	 * Any value below 1 means no usable size, so a cancel, a parse failure or a zero or negative
	 * entry all give null.
	 */
	public Dimension getImageSize( )
	{
		// check
		if ( _width < 1 || _height < 1 )
			return null;

		return new Dimension( _width, _height );
	}

	public void actionPerformed( ActionEvent e )
	{
		if ( e.getSource() == _btnExec )
		{
			try
			{
				// Text such as "12a" or an empty field throws here and is stored as 0, which
				// getImageSize rejects.
				_width = Integer.parseInt( _widthField.getText() );
			}
			catch ( Exception x )
			{
				_width = 0;
			}

			try
			{
				_height = Integer.parseInt( _heightField.getText() );
			}
			catch ( Exception x )
			{
				_height = 0;
			}

			hide();
		}

		if ( e.getSource() == _btnCancel )
		{
			// set return value to error code
			_width = -1;
			_height = -1;

			hide();
		}
	}

	public void insertUpdate( DocumentEvent e )
		{ this.fieldUpdate( e ); }
	public void removeUpdate( DocumentEvent e )
		{ this.fieldUpdate( e ); }
	public void changedUpdate( DocumentEvent e )
		{ this.fieldUpdate( e ); }

	private void fieldUpdate( DocumentEvent e )
	{
		if ( e.getDocument() == _widthField.getDocument() )
		{
			int w = 0;

			try
			{
				w = Integer.parseInt( _widthField.getText() );
			}
			catch ( Exception x )
			{
				w = 0;
			}

			// Only a positive width with the checkbox ticked drives the height; edits to the
			// height field leave the width unchanged.
			if ( w > 0 && _chk.isSelected() )
			{
				// Integer division truncates: with an original size of 640x480, a width of 321
				// gives 321*480/640 = 240, and a very small width is raised to a height of 1.
				int h = ( w * _originalHeight ) / _originalWidth;
				if ( h < 1 ) h = 1;

				_heightField.setText( String.valueOf( h ) );
			}
		}

		if ( e.getDocument() == _heightField.getDocument() )
		{
			;
		}
	}

	public void componentHidden( ComponentEvent e ){}
	public void componentResized( ComponentEvent e ){}
	public void componentShown( ComponentEvent e ){}
	/**
	 * Only a move triggers work; the other component events are ignored.
	 */
	public void componentMoved( ComponentEvent e )
	{
		_owner.repaint();
	}
}
