/*
 * Shows an int array as an image: entries 0 and 1 hold width and height, and the rest hold RGB
 * pixels row by row. setPixels rebuilds the image and paintComponent draws it at the origin.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class PixelsViewer extends JComponent  {
    private int _width;
    private int _height;
    private Image _img;
    
    PixelsViewer(int[] pixels) {
        setPixels(pixels);
    }
    
    public boolean setPixels(int[] pixels) {
        if (pixels==null) return false;
        
        int w = pixels[0];
        int h = pixels[1];
        // Pixel data starts at index 2 with a row stride of w, so {2,1,p,q} gives a 2x1 image.
        _img = new BufferedImage(w, h, BufferedImage.TYPE_INT_BGR);
        ((BufferedImage) _img).setRGB(0,0 , w, h, pixels, 2, w);
        
        // Size and preferred size change only when the dimensions do.
        if (w!=_width || h!=_height) {
            _width = w;
            _height = h;
            setSize(_width, _height);
            setPreferredSize(new Dimension(_width, _height));
        }
        
        repaint();
        
        return true;
    }
    
    public void paintComponent(Graphics g) {
        if (_img != null)
            g.drawImage(_img, 0, 0, null);
    }
}
