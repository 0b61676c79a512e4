/*
 * A modal dialog for choosing an unsharp-mask radius and strength, with a preview on a crop taken
 * from the image's top-left corner. The two sliders only relabel themselves. Preview resets a
 * working buffer from the crop, filters it and shows it beside the untouched crop. Exec stores the
 * raw slider values and hides the dialog. Cancel, or closing before Exec, leaves the range at -1,
 * so callers read getRange after the modal dialog returns and treat -1 as no choice.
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

public class UnsharpDialog extends JDialog
implements ActionListener, ChangeListener, ComponentListener
{
	private j8ph _owner;

	private PixelsViewer _viewO;
	private PixelsViewer _viewP;
	private JLabel _viewLabel;
	private Box _views;

	private Box _Rfields;
	private Box _Vfields;

	private Box _buttons;

	private JLabel _Rlabel;
	private JLabel _Vlabel;

	private JSlider _Rslider;
	private JSlider _Vslider;

	private JLabel _Rhint;
	private JLabel _Vhint;

	private JButton _btnExec;
	private JButton _btnPreview;
	private JButton _btnCancel;

	/**
	 * Stays -1 unless Exec was pressed, when it holds the radius slider value from 1 to 5.
	 */
	private int _range;
	/**
	 * Holds the raw strength slider value, ten times the shown strength, so 15 means 1.5. It is
	 * assigned only on Exec.
	 */
	private int _val;

	/**
	 * This crop is the source for every preview run and stays unchanged, so the left viewer always
	 * shows the unfiltered pixels.
	 */
	private int[] _original;
	private JIntFrameBuffer _preview;

	public UnsharpDialog( j8ph owner, JIntFrameBuffer img )
	{
		// invoke superclass constructor
		super( owner, "アンシャープマスク", true );

		// owner frame
		_owner = owner;

		// image size
		final int w = img.getWidth();
		final int h = img.getHeight();

		// Each side is clamped to PREVIEW_SIZE independently, so a narrow but tall image keeps its
		// full width and gets a cropped height.
		int pw = 0, ph = 0;
		if ( w < j8ph.PREVIEW_SIZE ) pw = w;
		else pw = j8ph.PREVIEW_SIZE;
		if ( h < j8ph.PREVIEW_SIZE ) ph = h;
		else ph = j8ph.PREVIEW_SIZE;

		// viewers panel (org / prv)
		_views = Box.createHorizontalBox();

		_original = img.getSubPixels( 0, 0, pw, ph );
		_preview = new JIntFrameBuffer( _original );

		_viewO = new PixelsViewer( _original );
		_viewLabel = new JLabel( "→" );
		// The right viewer shows the unfiltered crop until Preview is first pressed.
		_viewP = new PixelsViewer( _original );
		_views.add( _viewO );
		_views.add( _viewLabel );
		_views.add( _viewP );

		// radius field
		_Rfields = Box.createHorizontalBox();

		_Rlabel = new JLabel( "範囲:1" );

		// The slider is built with minimum, maximum and initial values, so the radius runs from 1
		// to 5 and starts at 1, matching the initial label.
		_Rslider = new JSlider( 1, 5, 1 );
		_Rslider.addChangeListener( this );

		_Rhint = new JLabel( "?" );
		_Rhint.setToolTipText( "フィルタ処理時の計算範囲。大きくすると、処理に時間がかかります。" );

		_Rfields.add( Box.createHorizontalStrut( 4 ) );
		_Rfields.add( _Rlabel );
		_Rfields.add( Box.createHorizontalStrut( 4 ) );
		_Rfields.add( _Rslider );
		_Rfields.add( Box.createHorizontalStrut( 1 ) );
		_Rfields.add( _Rhint );
		_Rfields.add( Box.createHorizontalStrut( 2 ) );

		// value field
		_Vfields = Box.createHorizontalBox();

		_Vlabel = new JLabel( "強度:1.0" );

		// Dividing by ten gives strengths from -4.0 to 4.0, starting at 1.0 to match the initial
		// label.
		_Vslider = new JSlider( -40, 40, 10 );
		_Vslider.addChangeListener( this );

		_Vhint = new JLabel( "?" );
		_Vhint.setToolTipText( "フィルタの強度。負の値でぼかし、正の値で先鋭化の効果が得られます。" );

		_Vfields.add( Box.createHorizontalStrut( 4 ) );
		_Vfields.add( _Vlabel );
		_Vfields.add( Box.createHorizontalStrut( 4 ) );
		_Vfields.add( _Vslider );
		_Vfields.add( Box.createHorizontalStrut( 1 ) );
		_Vfields.add( _Vhint );
		_Vfields.add( Box.createHorizontalStrut( 2 ) );

		// buttons (exec, preview, cancel)
		_buttons = Box.createHorizontalBox();

		_btnExec = new JButton( "実行" );
		_btnExec.addActionListener( this );

		_btnPreview = new JButton( "確認" );
		_btnPreview.addActionListener( this );

		_btnCancel = new JButton( "中止" );
		_btnCancel.addActionListener( this );

		_buttons.add( _btnExec );
		_buttons.add( Box.createHorizontalStrut( 4 ) );
		_buttons.add( _btnPreview );
		_buttons.add( Box.createHorizontalStrut( 4 ) );
		_buttons.add( _btnCancel );

		// setup layout
		Container contentPane = getContentPane();
		contentPane.setLayout( new BoxLayout( contentPane, BoxLayout.Y_AXIS ) );
		contentPane.add( Box.createVerticalStrut( 4 ) );
		contentPane.add( _views );
		contentPane.add( Box.createVerticalStrut( 4 ) );
		contentPane.add( _Rfields );
		contentPane.add( Box.createVerticalStrut( 4 ) );
		contentPane.add( _Vfields );
		contentPane.add( Box.createVerticalStrut( 4 ) );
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
		// For example, an owner at x=100 with width 800 gives a centre of 500, and a 300-wide
		// dialog is then placed at x=350.
		int owner_cy = owner_bounds.y + ( owner_bounds.height / 2 );

		// set dialog box's center equal to owner frame's center
		setLocation( owner_cx - getWidth() / 2, owner_cy - getHeight() / 2 );

		// set return value to error code
		_range = -1;

		// repaint owner frame when dialog is moved
		addComponentListener( this );

		repaint();
	}

	public int getRange() {return _range;}
		public int getVal() {return _val;}

	public void actionPerformed( ActionEvent e )
	{
		// Exec button is pressed
		if ( e.getSource() == _btnExec )
		{
			// set return values
			_range = _Rslider.getValue();
			// The value is stored unscaled, so the caller must divide by ten to get the strength
			// the preview used.
			_val = _Vslider.getValue();

			hide();
		}

		// Preview button is pressed
		if ( e.getSource() == _btnPreview )
		{
			int range = _Rslider.getValue();
			double val = _Vslider.getValue() / 10.0;

			// Resetting from the crop before filtering keeps repeated previews from stacking their
			// effects on one another.
			_preview.assign( _original );
			_preview.unsharp( range, val );
			_viewP.setPixels( _preview.getPixels() );

			// redraw preview
			repaint();
		}

		// Cancel button is pressed
		if ( e.getSource() == _btnCancel )
		{
			// set return value to error code
			_range = -1;

			// Only the range is reset here, so getVal may still hold an earlier value and must be
			// ignored when getRange is -1.
			hide();
		}
	}

	public void stateChanged( ChangeEvent e )
	{
		int range = _Rslider.getValue();
		// Integer slider steps become one-decimal strengths, so -5 is shown as -0.5.
		double val = _Vslider.getValue() / 10.0;

		_Rlabel.setText( "範囲:" + range );
		_Vlabel.setText( "強度:" + val );

		repaint();
	}

	public void componentHidden( ComponentEvent e ){}
	public void componentResized( ComponentEvent e ){}
	public void componentShown( ComponentEvent e ){}
	public void componentMoved( ComponentEvent e )
	{
		// Repaints the owner so areas uncovered by moving the dialog are redrawn.
		_owner.repaint();
	}
}
