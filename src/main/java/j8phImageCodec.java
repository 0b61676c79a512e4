import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

/**
 * Pixel buffer format: [0] = width, [1] = height, then width*height RGB ints in rows from the top,
 * so pixel (x, y) is at 2 + x + y*width.
 */
public class j8phImageCodec
{
	/**
	 * 24-bit BMP data goes to decodeBMP and everything else to ImageIO. Returns null for null
	 * input, unreadable data, an empty image or too many pixels.
	 */
	public static int[] decode( byte[] bytes )
	{
		if ( bytes == null )
			return null;

		// BMP file?
		if (
			bytes.length > 28 &&
			bytes[0] == 'B' && bytes[1] == 'M' &&
			bytes[28] == 24
		)
		{
			return decodeBMP( bytes );
		}

		// really encoded image?
		ByteArrayInputStream in = new ByteArrayInputStream( bytes );

		// get reader
		BufferedImage img = null;
		try
		{
			img = ImageIO.read( in );
		}
		catch ( Exception e )
		{
			return null;
		}

		// success ?
		if (
			img == null ||
			img.getWidth() < 1 ||
			img.getHeight() < 1
		)
		{
			return null;
		}

		// decoded image's size
		final int img_wd = img.getWidth();
		final int img_ht = img.getHeight();
		// The long product keeps 2 + w*h within int range for the array size.
		if ( (long)img_wd * img_ht > Integer.MAX_VALUE - 2 )
			return null;

		// image buffer
		int[] img_buf = new int[ 2 + img_wd * img_ht ];
		if ( img_buf == null )
			return null;

		// copy frame buffer
		img_buf[0] = img_wd;
		img_buf[1] = img_ht;
		for ( int iy = 0; iy < img_ht; ++ iy )
		{
			for ( int ix = 0; ix < img_wd; ++ ix )
			{
				// getRGB gives ARGB in the default colour model, alpha byte included.
				img_buf[ 2 + ix + iy * img_wd ] = img.getRGB( ix, iy );
			}
		}

		return img_buf;
	}

	/**
	 * Reads the little-endian data offset (0x0a), width (0x12) and height (0x16). A height below
	 * 1, as in top-down files, returns null.
	 */
	public static int[] decodeBMP( byte[] bytes )
	{
		// BMP file ?
		if (
			bytes == null ||
			bytes.length <= 28 ||
			bytes[0] != 'B' || bytes[1] != 'M' ||
			bytes[28] != 24
		)
		{
			return null;
		}

		// offset of data region
		final int bmp_offset = (bytes[0xa] & 0xff) +
				((bytes[0xb] & 0xff) << 8) +
				((bytes[0xc] & 0xff) << 16) +
				((bytes[0xd] & 0xff) << 24);
		// The pixel data must begin inside the file.
		if ( bmp_offset < 0xa || bmp_offset >= bytes.length )
			return null;

		// bitmap width & height
		final int img_wd = (bytes[0x12] & 0xff) +
				((bytes[0x13] & 0xff) << 8) +
				((bytes[0x14] & 0xff) << 16) +
				((bytes[0x15] & 0xff) << 24);
		final int img_ht = (bytes[0x16] & 0xff) +
				((bytes[0x17] & 0xff) << 8) +
				((bytes[0x18] & 0xff) << 16) +
				((bytes[0x19] & 0xff) << 24);
		if ( img_wd < 1 || img_ht < 1 )
			return null;

		// scanline length, 3 bytes per pixel padded to 4 bytes
		long bmp_scanlen_l = (long)img_wd * 3;
		// Rows are padded to 4 bytes: width 5 gives 15 bytes, padded to 16. Testing width instead
		// of width*3 gives the same result because 3 and 4 share no factor.
		if ( img_wd % 4 != 0 )
			bmp_scanlen_l = (long)img_wd * 3 + ( 4 - (long)img_wd * 3 % 4 );
		if ( bmp_scanlen_l > bytes.length )
			return null;
		// The previous check keeps this value within int range.
		int bmp_scanlen = (int)bmp_scanlen_l;

		// enough pixel data?
		if ( bytes.length < (long)bmp_offset + (long)bmp_scanlen * img_ht )
			return null;

		// image buffer
		int[] img_buf = new int[ 2 + img_wd * img_ht ];
		if ( img_buf == null )
			return null;

		// set properties
		img_buf[0] = img_wd;
		img_buf[1] = img_ht;

		// copy frame buffer (bottom-up rows, BGR order)
		for ( int y = 0; y < img_ht; y ++ )
		{
			for ( int x = 0; x < img_wd; x ++ )
			{
				final int r = ( bytes[ bmp_offset + x * 3 + y * bmp_scanlen + 2 ] & 0xff ) << 16;
				final int g = ( bytes[ bmp_offset + x * 3 + y * bmp_scanlen + 1 ] & 0xff ) << 8;
				final int b = bytes[ bmp_offset + x * 3 + y * bmp_scanlen ] & 0xff;
				// The top byte is left 0 here, unlike the ImageIO path.
				final int rgb = r & 0x00ff0000 | g & 0x0000ff00 | b & 0x000000ff;

				// BMP rows run bottom-up. With height 4, file row 0 becomes buffer row 3.
				img_buf[ 2 + x + ( img_ht - y - 1 ) * img_wd ] = rgb;
			}
		}

		return img_buf;
	}

	/**
	 * The extension is matched case-insensitively. "bmp" and "jpg"/"jpeg" use the writers below,
	 * and other names go to ImageIO, which returns false when it has no writer for them.
	 */
	public static byte[] encode( final int[] img, String ext, int quality )
	{
		if (
			img == null ||
			img.length < 3 ||
			img[0] < 1 || img[1] < 1
		)
		{
			return null;
		}

		if ( ext == null || ext.length() < 1 )
			return null;

		if ( ext.toLowerCase().equals("bmp") )
		{
			// with BMP writer
			return encodeBMP( img );
		}
		else if (
			ext.toLowerCase().equals("jpg") ||
			ext.toLowerCase().equals("jpeg")
		)
		{
			// with JPEG writer
			return encodeJPG( img, quality );
		}
		else
		{
			// get image object
			BufferedImage out_img = getImage( img );
			if ( out_img == null )
				return null;

			// create output stream
			byte[] bytes = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try
			{
				// write image (false: no writer for ext)
				if ( !ImageIO.write( out_img, ext, out ) )
					return null;
				bytes = out.toByteArray();
			}
			catch ( Exception e )
			{
				return null;
			}

			return bytes;
		}
	}

	/**
	 * Quality is clamped to 1..100 and scaled to ImageIO's 0..1 range, so 85 becomes 0.85.
	 */
	public static byte[] encodeJPG( final int[] img, int quality )
	{
		if (
			img == null ||
			img.length < 3 ||
			img[0] < 1 || img[1] < 1
		)
		{
			return null;
		}

		// get image object
		BufferedImage out_img = getImage( img );
		if ( out_img == null )
			return null;

		// quality limitter
		if ( quality < 1 ) quality = 1;
		if ( quality > 100 ) quality = 100;

		// get image writer
		ImageWriter writer = null;
		try
		{
			// next() throws when no JPEG writer exists; that is caught here as null.
			writer = ImageIO.getImageWritersByFormatName("jpg").next();
		}
		catch ( Exception e )
		{
			return null;
		}

		if ( writer == null )
			return null;

		JPEGImageWriteParam param = new JPEGImageWriteParam( Locale.getDefault() );
		param.setCompressionMode( ImageWriteParam.MODE_EXPLICIT );
		param.setCompressionQuality( quality / 100.0f );

		// create output bytes stream
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if ( out == null )
			return null;

		// create output stream
		ImageOutputStream stream = null;
		try
		{
			stream = ImageIO.createImageOutputStream( out );
		}
		catch ( Exception e )
		{
			// Every exit after this point disposes the writer.
			writer.dispose();
			return null;
		}
		if ( stream == null )
		{
			writer.dispose();
			return null;
		}

		// set stream
		writer.setOutput( stream );

		// write stream
		try
		{
			// The stream is closed before toByteArray so that buffered output reaches the byte
			// array.
			writer.write
			(
				null,															// no stream metadata
				new IIOImage( out_img, null, null ),			// image to write
				param																// compression settings
			);

			// flush into output bytes stream
			stream.close();
		}
		catch ( Exception e )
		{
			try
			{
				stream.close();
				out.close();
			}
			catch ( Exception e2 )
			{ ; }

			return null;
		}
		finally
		{
			writer.dispose();
		}

		// create byte array from stream
		byte[] bytes = out.toByteArray();

		// close output stream
		try
		{
			out.close();
		}
		catch ( Exception e )
		{ ; }

		return bytes;
	}

	/**
	 * Writes a 54-byte header (14 file + 40 info) and then 24-bit bottom-up BGR rows padded to 4
	 * bytes. Header fields not set below remain 0 from array initialisation.
	 */
	public static byte[] encodeBMP( final int[] img_buf )
	{
		if ( img_buf == null || img_buf.length < 3 || img_buf[0] < 1 || img_buf[1] < 1 )
			return null;

		// get size of image
		final int width = img_buf[0];
		final int height = img_buf[1];

		// scanline length padded to 4 bytes, and file size
		int bmp_datalen = width * 3;
		if ( width * 3 % 4 != 0 )
		bmp_datalen = width * 3 + ( 4 - ( width * 3 ) % 4 );
		// Width 5 and height 2 give 16-byte rows and 54 + 32 = 86 bytes.
		final int bmp_datasiz = 54 + bmp_datalen * height;

		// create wrbuf
		byte[] wrbuf = new byte[ bmp_datasiz ];
		if ( wrbuf == null )
			return null;

		// fill pixel
		for ( int y = 0; y < height; y ++ )
		{
			for ( int x = 0; x < width; x ++ )
			{
				// The alpha byte is dropped; only RGB is stored.
				final int pixel = img_buf[ 2 + x + y * width ];

				// get color channel value
				final byte r_val = ( byte )( ( pixel & 0x00ff0000 ) >> 16 ),
						g_val = ( byte )( ( pixel & 0x0000ff00 ) >> 8 ),
						b_val = ( byte )( ( pixel & 0x000000ff ) >> 0 );

				// bottom-top mode, with BGR color map
				wrbuf[ 54 + x * 3 + ( height - y - 1 ) * bmp_datalen ] = b_val;
				wrbuf[ 55 + x * 3 + ( height - y - 1 ) * bmp_datalen ] = g_val;
				wrbuf[ 56 + x * 3 + ( height - y - 1 ) * bmp_datalen ] = r_val;
			}
		}

		// 'BM' identifier
		wrbuf[0x0] = 'B';
		wrbuf[0x1] = 'M';

		// file size
		wrbuf[0x2] = ( byte )( ( bmp_datasiz >> 0  ) & 255 );
		wrbuf[0x3] = ( byte )( ( bmp_datasiz >> 8  ) & 255 );
		wrbuf[0x4] = ( byte )( ( bmp_datasiz >> 16 ) & 255 );
		wrbuf[0x5] = ( byte )( ( bmp_datasiz >> 24 ) & 255 );
		// reserved area
		wrbuf[0x6] = wrbuf[0x7] = wrbuf[0x8] = wrbuf[0x9] = 0;
		// offset of data part
		wrbuf[0xa] = 0x36;
		wrbuf[0xb] = wrbuf[0xc] = wrbuf[0xd] = 0;

		// length of info header
		wrbuf[0xe] = 40;
		wrbuf[0xf] = wrbuf[0x10] = wrbuf[0x11] = 0;
		// width and height
		wrbuf[0x12] = ( byte )( ( width >> 0  ) & 255 );
		wrbuf[0x13] = ( byte )( ( width >> 8  ) & 255 );
		wrbuf[0x14] = ( byte )( ( width >> 16 ) & 255 );
		wrbuf[0x15] = ( byte )( ( width >> 24 ) & 255 );
		wrbuf[0x16] = ( byte )( ( height >> 0  ) & 255 );
		wrbuf[0x17] = ( byte )( ( height >> 8  ) & 255 );
		wrbuf[0x18] = ( byte )( ( height >> 16 ) & 255 );
		wrbuf[0x19] = ( byte )( ( height >> 24 ) & 255 );
		// color planes
		wrbuf[0x1a] = 1;
		wrbuf[0x1b] = 0;
		//bit per pixel
		wrbuf[0x1c] = 24;
		wrbuf[0x1d] = 0;

		return wrbuf;
	}

	// getPixels and getImage methods are used confidential operation only
	// do not use such methods in other classes

	static int[] getPixels( Image img )
	{
		if ( img == null )
			return null;

		final int w = img.getWidth( null );
		final int h = img.getHeight( null );
		if ( w < 1 || h < 1 )
			return null;

		// create image object to output
		BufferedImage img2 = new BufferedImage
		(
			w, h,
			BufferedImage.TYPE_INT_BGR
		);
		if ( img2 == null )
			return null;

		// draw image
		Graphics g = img2.getGraphics();
		g.drawImage( img, 0, 0, null );
		g.dispose();

		// image buffer
		int[] img_buf = new int[ 2 + w * h ];
		if ( img_buf == null )
			return null;

		// copy frame buffer
		img_buf[0] = w;
		img_buf[1] = h;
		for ( int iy = 0; iy < h; ++ iy )
			for ( int ix = 0; ix < w; ++ ix )
				img_buf[ 2 + ix + iy * w ] = img2.getRGB( ix, iy );

		return img_buf;
	}

	/**
	 * Package-only helper. The length check ensures the buffer covers w*h pixels. TYPE_INT_BGR has
	 * no alpha, so any alpha in the buffer is discarded.
	 */
	static BufferedImage getImage( final int[] img_buf )
	{
		if (
			img_buf == null ||
			img_buf.length < 3 ||
			img_buf[0] < 1 || img_buf[1] < 1
		)
		{
			return null;
		}

		// get size of image
		final int w = img_buf[0];
		final int h = img_buf[1];

		if ( img_buf.length < 2 + w * h )
			return null;

		// create image object to output
		BufferedImage img2 = new BufferedImage
		(
			w, h,
			BufferedImage.TYPE_INT_BGR
		);
		if ( img2 == null )
			return null;

		// copy frame buffer
		for ( int iy = 0; iy < h; ++ iy )
			for ( int ix = 0; ix < w; ++ ix )
				img2.setRGB( ix, iy, img_buf[ 2 + ix + iy * w ] );

		return img2;
	}
}
