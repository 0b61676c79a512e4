/*
 * Checks j8phImageFileFilter: folders pass whatever their name, files pass only with a .bmp, .jpg,
 * .jpeg or .png extension in any letter case, and a bare name "png" without a dot fails.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class j8phImageFileFilterTest {
  @Rule public TemporaryFolder _tmp= new TemporaryFolder();

  @Test public void foldersAndFourExtensionsInAnyCasePass() throws Exception {
    j8phImageFileFilter filter= new j8phImageFileFilter();
    assertTrue(filter.accept(_tmp.newFolder("dir.txt")));
    for (String n : new String[] { "a.BMP", "b.jpg", "c.JpEg", "d.png" })
      assertTrue(n, filter.accept(_tmp.newFile(n)));
    for (String n : new String[] { "e.gif", "f.txt", "png" })
      assertFalse(n, filter.accept(_tmp.newFile(n)));
  }
}
