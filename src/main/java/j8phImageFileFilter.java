/*
 * File chooser filter that always shows directories and other non-files, and lets plain files
 * through only when their names end in a listed image extension.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

class j8phImageFileFilter extends FileFilter
{
	public boolean accept( File f )
	{
		if ( f == null )
			return false;

		// supported extensions
		String exts[] = new String[4];
		exts[0] = ".bmp";
		exts[1] = ".jpg";
		exts[2] = ".jpeg";
		exts[3] = ".png";

		// get name
		String name = f.getName();

		// files need an image extension, everything else passes
		if (
			f.isFile() &&
			name != null
		)
		{
			boolean accepted = false;

			// The match ignores case, so PHOTO.JPG passes.
			for ( int i = 0; i < exts.length; ++ i )
				if ( name.toLowerCase().endsWith( exts[i] ) )
					accepted = true;

			if ( accepted == false )
				return false;
		}

		return true;
	}

	public String getDescription()
	{
		return "画像ファイル";
	}
}
