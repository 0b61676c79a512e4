/*
 * Holds an RGB image as a row-major int array of 0xRRGGBB values and applies per-pixel and
 * neighbourhood filters to it in place. Pixels come in through the constructors and the assign
 * overloads, which share a packed int-array form: width, then height, then pixels. getPixels,
 * getSubPixels and getTiledPixels also return that form. Every pixel write goes through setPixel,
 * which drops the top byte, and the channel setters clamp to 0..255, so filters can hand them
 * unclamped results. oilPaint and pcamera chain posterising, tiling, averaging, unsharp masking
 * and the 5x5 bluer filter in a fixed order, each step reading what the previous one wrote.
 */
import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

class JIntFrameBuffer{
  /**
   * Current size. Pixel (x,y) lives at m_aBuffer[x+y*_width], so both values must match the array
   * that reset allocated.
   */
  private int _width, _height;
  private int[] m_aBuffer;
  /**
   * Upper limits checked by reset and assign. At 4096x4096, w*h is 16777216, well inside int
   * range.
   */
  private int m_iMaxWidth=4096;
  private int m_iMaxHeight=4096;

  /**
   * Starts as a 128x128 all-black image, since a new int array is zero-filled.
   */
  public JIntFrameBuffer(){
    reset(128,128);
  }

  /**
   * Copies through the packed form that getPixels builds. A null source falls back to the default
   * 128x128 black image.
   */
  public JIntFrameBuffer(JIntFrameBuffer fb){
    if(fb==null){
      reset(128,128);
      return;
    }
    assign(fb.getPixels());
  }

  public JIntFrameBuffer(int w,int h){
    reset(w,h);
  }

  public JIntFrameBuffer(int[] pb){
    assign(pb);
  }

  /**
   * Replaces the buffer with a fresh black w x h one. On out-of-range sizes it returns false and
   * leaves the current image and size untouched. Zero width or height is accepted here and gives
   * an empty image.
   */
  public boolean reset(int w,int h){
    if(w<0||w>m_iMaxWidth||h<0||h>m_iMaxHeight){
      return(false);
    }
    int[] b=new int[w*h];
    if(b==null){
      return(false);
    }else{
      m_aBuffer=b;
      _width=w;
      _height=h;
    }
    return(true);
  }

  /**
   * The codec's result goes to assign(int[]), which reads element 0 as width, element 1 as height
   * and the rest as pixels.
   */
  public boolean assign(Image image){
    return(assign(j8phImageCodec.getPixels(image)));
  }

  /**
   * Copies a w x h row-major block that starts at pb[index]; the length check requires index plus
   * w*h elements. All checks run before reset, so rejected input keeps the old image. For w=2, h=2
   * and index=2, pixel (1,1) comes from pb[2+1+1*2]=pb[5].
   */
  public boolean assign(int w,int h,int[] pb,int index){
    if(w<1||w>m_iMaxWidth||h<1||h>m_iMaxHeight||pb==null||pb.length<w*h+index){
      return(false);
    }
    if(!reset(w,h)){
      return(false);
    }
    for(int y=0;y<h;y++){
      for(int x=0;x<w;x++){
        setPixel(x,y,pb[index+x+y*w]);
      }
    }
    return(true);
  }

  /**
   * Unpacks the layout that getPixels writes: pb[0] is width, pb[1] is height, and pixels start at
   * pb[2].
   */
  public boolean assign(int[] pb){
    if(pb==null||pb.length<3){
      return(false);
    }
    return(assign(pb[0],pb[1],pb,2));
  }

  /**
   * Resizes this buffer to match, then copies the other buffer's raw ints directly without masking
   * them again.
   */
  public boolean assign(JIntFrameBuffer buf){
    if(buf==null||buf.getWidth()<1||buf.getHeight()<1){
      return(false);
    }
    if(!reset(buf.getWidth(),buf.getHeight())){
      return(false);
    }
    System.arraycopy(buf.getBuffer(),0,m_aBuffer,0,_width*_height);
    return(true);
  }

  /**
   * Builds a fresh packed copy with width, height and then row-major pixels masked to 24 bits,
   * which assign(int[]) can read back. An empty image yields null.
   */
  public int[] getPixels(){
    if(_width<1||_height<1){
      return(null);
    }
    int w=_width;
    int h=_height;
    int[] pb=new int[2+w*h];
    if(pb==null){
      return(null);
    }
    pb[0]=_width;
    pb[1]=_height;
    for(int y=0;y<h;y++){
      for(int x=0;x<w;x++){
        pb[2+x+y*w]=getPixel(x,y)&0xffffff;
      }
    }
    return(pb);
  }

  public int getWidth(){ 
    return(_width);
  }

  public int getHeight(){ 
    return(_height);
  }

  /**
   * Returns the live array rather than a copy, so writes through it change this image and skip the
   * 24-bit masking in setPixel.
   */
  public int[] getBuffer(){ 
    return(m_aBuffer);
  }

  /**
   * Counts distinct 24-bit colours with a bitset of 2^24 bits held in 2048*1024 bytes: colour v
   * owns bit v%8 of byte v/8. For v=0x00000B that is byte 1 with mask 1<<3. Later pixels of the
   * same colour find the bit already set and are not counted again.
   */
  public int getColors(){
    if(_width<1||_height<1){
      return(0);
    }
    byte[] uc=new byte[2048*1024];
    if(uc==null){
      return(0);
    }
    int colors=0;
    for(int y=0;y<_height;y++){
      for(int x=0;x<_width;x++){
        int v=getPixel(x,y)&0xffffff;
        int i=v/8;
        int b=1<<(v%8);
        if((uc[i]&b)==0){
          uc[i]|=b;
          colors++;
        }
      }
    }
    return(colors);
  }

  /**
   * Out-of-range coordinates read as 0 (black) instead of throwing.
   */
  public int getPixel(int x,int y){
    if(x<0||x>=getWidth()||y<0||y>=getHeight()){
      return(0);
    }
    return(m_aBuffer[x+y*_width]);
  }

  public int getR(int x,int y){
    if(x<0||x>=getWidth()||y<0||y>=getHeight()){
      return(0);
    }
    return((getPixel(x,y)&0xff0000)>>16);
  }
  public int getG(int x,int y){
    if(x<0||x>=getWidth()||y<0||y>=getHeight()){
      return(0);
    }
    return((getPixel(x,y)&0xff00)>>8);
  }
  public int getB(int x,int y){
    if(x<0||x>=getWidth()||y<0||y>=getHeight()){
      return(0);
    }
    return(getPixel(x,y)&0xff);
  }

  /**
   * This is the only path that stores a pixel value. It keeps just the low 24 bits, so an alpha
   * byte such as the one Color.HSBtoRGB returns is discarded.
   */
  public boolean setPixel(int x,int y,int v){
    if(x<0||x>=getWidth()||y<0||y>=getHeight()){
      return(false);
    }
    m_aBuffer[x+y*_width]=0xffffff&v;
    return(true);
  }

  /**
   * Clamps r to 0..255 and then replaces only the red byte, so callers may pass overflowing sums.
   * setG and setB follow the same pattern for their own bytes.
   */
  public boolean setR(int x,int y,int r){
    if(x<0||x>=_width||y<0||y>=_height){
      return(false);
    }
    if(r<0){
      r=0;
    }
    if(r>255){
      r=255;
    }
    setPixel(x,y,(getPixel(x,y)&(~0xff0000))|(r<<16));
    return(true);
  }
  public boolean setG(int x,int y,int g){
    if(x<0||x>=_width||y<0||y>=_height){
      return(false);
    }
    if(g<0){
      g=0;
    }
    if(g>255){
      g=255;
    }
    setPixel(x,y,(getPixel(x,y)&(~0xff00))|(g<<8));
    return(true);
  }
  public boolean setB(int x,int y,int b){
    if(x<0||x>=_width||y<0||y>=_height){
      return(false);
    }
    if(b<0){
      b=0;
    }
    if(b>255){
      b=255;
    }
    setPixel(x,y,(getPixel(x,y)&(~0xff))|b);
    return(true);
  }

  /**
   * Adds signed offsets per channel with saturation: red 250 plus 20 gives 270, which setR clamps
   * to 255.
   */
  public boolean addRGB(int x,int y,int r,int g,int b){
    if(x<0||x>=_width||y<0||y>=_height){
      return(false);
    }
    setR(x,y,getR(x,y)+r);
    setG(x,y,getG(x,y)+g);
    setB(x,y,getB(x,y)+b);
    return(true);
  }

  /**
   * Shifts hue, saturation and brightness in steps of 1/256. Hue is not clamped, because
   * Color.HSBtoRGB uses only its fractional part, so a hue pushed past 256 wraps around the colour
   * wheel. Saturation and brightness are clamped to 0..255 before dividing by 256, so their
   * maximum is 255/256.
   */
  public boolean addHSB(int x,int y,int h,int s,int b){
    if(x<0||x>=_width||y<0||y>=_height){
      return(false);
    }
    float[] hsb=Color.RGBtoHSB(getR(x,y),getG(x,y),getB(x,y),null);
    if(hsb==null||hsb.length<3){
      return(false);
    }
    if(hsb[0]<0.0){hsb[0]=-hsb[0];}
    hsb[0]-=Math.floor(hsb[0]);
    float hh=(int)(hsb[0]*256.0)+h;
    float ss=(int)(hsb[1]*256.0)+s;
    float bb=(int)(hsb[2]*256.0)+b;
    if(ss<0.0){ss=0.0f;}
    if(ss>255.0){ss=255.0f;}
    if(bb<0.0){bb=0.0f;}
    if(bb>255.0){bb=255.0f;}
    setPixel(x,y,Color.HSBtoRGB((float)(hh/256.0),(float)(ss/256.0),(float)(bb/256.0)));
    return(true);
  }

  /**
   * The whole-image versions apply the per-pixel call to each pixel in row order.
   */
  public void addRGB(int r,int g,int b){
    for(int i=0;i<_height;i++){
      for(int j=0;j<_width;j++){
        addRGB(j,i,r,g,b);
      }
    }
  }

  public void addHSB(int h,int s,int b){
    for(int i=0;i<_height;i++){
      for(int j=0;j<_width;j++){
        addHSB(j,i,h,s,b);
      }
    }
  }

  /**
   * Posterises each channel to the given number of levels through 256-entry lookup tables. Input
   * values are split into bands of width 256/n, and band i maps to 255*i/(n-1). The last band runs
   * to 255 so rounding leaves no gap. For n=4, 0..63 map to 0, 64..127 to 85, 128..191 to 170 and
   * 192..255 to 255.
   */
  public void post(int r,int g,int b){
    int[] poster_r=new int[256];
    int[] poster_g=new int[256];
    int[] poster_b=new int[256];
    double c256h=256.0/r;
    double step=255.0/(r-1.0);
    for(int i=0;i<r;i++){
      for(int j=(int)Math.floor(i*c256h);j<(i<r-1?(int)Math.floor((i+1)*c256h):256);j++){
        poster_r[j]=(int)(step*i);
      }
    }
    c256h=256.0/g;
    step=255.0/(g-1.0);
    for(int i=0;i<g;i++){
      for(int j=(int)Math.floor(i*c256h);j<(i<g-1?(int)Math.floor((i+1)*c256h):256);j++){
        poster_g[j]=(int)(step*i);
      }
    }
    c256h=256.0/b;
    step=255.0/(b-1.0);
    for(int i=0;i<b;i++){
      for(int j=(int)Math.floor(i*c256h);j<(i<b-1?(int)Math.floor((i+1)*c256h):256);j++){
        poster_b[j]=(int)(step*i);
      }
    }
    // All three tables are filled before any pixel changes, and each channel is looked up from its
    // current value.
    for(int y=0;y<_height;y++){
      for(int x=0;x<_width;x++){
        setR(x,y,poster_r[getR(x,y)]);
        setG(x,y,poster_g[getG(x,y)]);
        setB(x,y,poster_b[getB(x,y)]);
      }
    }
  }
 
  /**
   * Applies a 3x4 affine colour matrix: k[0..3] give the new red from r, g, b plus an offset,
   * k[4..7] give green and k[8..11] give blue. All three results are computed from the unchanged
   * pixel before any channel is written, then truncated and clamped by the setters. The identity
   * matrix is {1,0,0,0, 0,1,0,0, 0,0,1,0}.
   */
  public void rgbFunc(double[] k){
    if(k==null||k.length<12){
      return;
    }
    for(int y=0;y<_height;y++){
      for(int x=0;x<_width;x++){
        double rr=getR(x,y)*k[0]+getG(x,y)*k[1]+getB(x,y)*k[2]+k[3]; 
        double gg=getR(x,y)*k[4]+getG(x,y)*k[5]+getB(x,y)*k[6]+k[7]; 
        double bb=getR(x,y)*k[8]+getG(x,y)*k[9]+getB(x,y)*k[10]+k[11]; 
        setR(x,y,(int)rr);
        setG(x,y,(int)gg);
        setB(x,y,(int)bb);
      }
    }
  }

  /**
   * Writes the truncated weighted luma 0.299R+0.587G+0.114B into all three channels.
   */
  public void gray(){
    for(int y=0;y<_height;y++){
      for(int x=0;x<_width;x++){
        int r=(int)(0.299*getR(x,y)+0.587*getG(x,y)+0.114*getB(x,y));
        setR(x,y,r);
        setG(x,y,r);
        setB(x,y,r);
      }
    }
  }

  /**
   * Filters into a separate packed array so that each output pixel reads unmodified neighbours,
   * then loads the result with assign. The arguments are percentage weights for the centre, near
   * and far samples.
   */
  public void bluer(int pc,int pn,int pf){
    int[] pb=new int[2+_width*_height];
    if(pb==null){
      return;
    }
    pb[0]=_width;
    pb[1]=_height;
    for(int y=0;y<_height;y++){
      for(int x=0;x<_width;x++){
        pb[2+x+y*_width]=bluer(x,y,pc,pn,pf);
      }
    }
    assign(pb);
  }

  /**
   * Returns one filtered 0xRRGGBB value from a 5x5 window centred on (x,y). It samples only the
   * centre, the four diagonal neighbours at distance one and the four corners at distance two.
   * Near and far samples are each averaged over the ones that fall inside the image and then
   * weighted, so edges do not darken. With weights 40, 30 and 30, a uniform area of 100 stays at
   * 40+30+30=100; the sum is clamped to 0..255.
   */
  public int bluer(int x, int y,int dCenter,int dNear,int dFar){
    double a_fCenter=dCenter/100.0;
    double a_fNear=dNear/100.0;
    double a_fFar=dFar/100.0;
    double a_r=0.0;
    double a_rn=0.0;
    double a_rf=0.0;
    double a_g=0.0;
    double a_gn=0.0;
    double a_gf=0.0;
    double a_b=0.0;
    double a_bn=0.0;
    double a_bf=0.0;
    int a_ncr=0;
    int a_fcr=0;
    int a_ncg=0;
    int a_fcg=0;
    int a_ncb=0;
    int a_fcb=0;
    for(int i=0;i<5;i++){
      for(int j=0;j<5;j++){
        int xx=x+(j-2);
        int yy=y+(i-2);
        if(xx>=0&&xx<_width&&yy>=0&&yy<_height){
          //操作箇所。原画分
          if(i==2&&j==2){
            a_r+=(a_fCenter*getR(xx,yy));
            a_g+=(a_fCenter*getG(xx,yy));
            a_b+=(a_fCenter*getB(xx,yy));
          }
          //操作箇所。隣接分。
          if((i==1||i==3)&&(j==1||j==3)){
            a_rn+=(a_fNear*getR(xx,yy));
            a_ncr++;
            a_gn+=(a_fNear*getG(xx,yy));
            a_ncg++;
            a_bn+=(a_fNear*getB(xx,yy));
            a_ncb++;
          }
          //操作箇所。遠方分
          if((i==0||i==4)&&(j==0||j==4)){
            a_rf+=(a_fFar*getR(xx,yy));
            a_fcr++;
            a_gf+=(a_fFar*getG(xx,yy));
            a_fcg++;
            a_bf+=(a_fFar*getB(xx,yy));
            a_fcb++;
          }
        }
      }
    }
    int r=(int)(a_r+(a_ncr>0?a_rn/a_ncr:0)+(a_fcr>0?a_rf/a_fcr:0));
    int g=(int)(a_g+(a_ncg>0?a_gn/a_ncg:0)+(a_fcg>0?a_gf/a_fcg:0));
    int b=(int)(a_b+(a_ncb>0?a_bn/a_ncb:0)+(a_fcb>0?a_bf/a_fcb:0));
    if(r<0){r=0;}
    if(r>255){r=255;}
    if(g<0){g=0;}
    if(g>255){g=255;}
    if(b<0){b=0;}
    if(b>255){b=255;}
    return((r<<16)|(g<<8)|b);
  }

  /**
   * Sharpens by pushing each channel away from its local box mean. The first pass stores the mean
   * over a (2*range+1) square clipped to the image; the second writes value+(value-mean)*amount.
   * With value 100, mean 80 and amount 1 the result is 120. A negative amount pulls toward the
   * mean and softens instead.
   */
  public void unsharp(int range,double amount){
    // Means are collected in pb before any write, so no mean is taken from a pixel that has
    // already been sharpened.
    int[] pb=new int[_width*_height];
    for(int y=0;y<_height;y++){
      for(int x=0;x<_width;x++){
        int cc=0;
        int rr=0;
        int gg=0;
        int bb=0;
        for(int i=-range;i<=range;i++){
          for(int j=-range;j<=range;j++){
            if(x+j>=0&&x+j<_width&&y+i>=0&&y+i<_height){
              rr+=getR(x+j,y+i);
              gg+=getG(x+j,y+i);
              bb+=getB(x+j,y+i);
              cc++;
            }
          }
        }
        rr/=cc;
        gg/=cc;
        bb/=cc;
        pb[x+y*_width]=(rr<<16)+(gg<<8)+bb;
      }
    }
    for(int y=0;y<_height;y++){
      for(int x=0;x<_width;x++){
        int r=getR(x,y);
        int g=getG(x,y);
        int b=getB(x,y);
        int rr=(pb[x+y*_width]&0xff0000)>>16;
        int gg=(pb[x+y*_width]&0xff00)>>8;
        int bb=(pb[x+y*_width]&0xff);
        rr=r-rr;
        gg=g-gg;
        bb=b-bb;
        setR(x,y,(int)(r+rr*amount));
        setG(x,y,(int)(g+gg*amount));
        setB(x,y,(int)(b+bb*amount));
      }
    }
  }

  /**
   * Copies a w x h rectangle at (x,y) in the packed layout. The rectangle must lie fully inside
   * the image; zero width or height yields only the two header entries.
   */
  public int[] getSubPixels(int x,int y,int w,int h){
    if(x<0||y<0||w<0||h<0||x+w>_width||y+h>_height){
      return(null);
    }
    int[] pb=new int[2+w*h];
    pb[0]=w;
    pb[1]=h;
    if(pb==null){
      return(null);
    }
    for(int i=0;i<h;i++){
      for(int j=0;j<w;j++){
        pb[2+j+i*w]=getPixel(x+j,y+i);
      }
    }
    return(pb);
  }

  /**
   * Scales getImage with AWT smooth scaling and returns the codec's conversion of the result
   * unchanged.
   */
  public int[] getScaledPixels(int w,int h){
    if(w<1||h<1){
      return(null);
    }
    Image image=getImage();
    Image scaledImage=image.getScaledInstance(w,h,Image.SCALE_SMOOTH);
    return(j8phImageCodec.getPixels(scaledImage));
  }

  /**
   * Produces a mosaic in packed form: the image is scaled down to width/xiso by height/yiso, and
   * each scaled pixel is repeated over an xiso x yiso block. Strips left over when the size is not
   * a multiple keep their original pixels. For example, width 100 with xiso 8 gives 12 tiles, and
   * columns 96..99 map to xx=12, which lies outside the tiles.
   */
  public int[] getTiledPixels(int xiso, int yiso){
    if(xiso<1||yiso<1||xiso>_width||yiso>_height){
      return(null);
    }
    int[] pb=new int[2+_width*_height];
    if(pb==null){
      return(null);
    }
    int w=_width/xiso;
    int h=_height/yiso;
    int[] sub=getScaledPixels(w,h);
    if(sub==null){
      return(null);
    }
    pb[0]=_width;
    pb[1]=_height;
    for(int y=0;y<_height;y++){
      for(int x=0;x<_width;x++){
        int xx=x/xiso;
        int yy=y/yiso;
        if(xx<w&&yy<h){
          pb[2+x+y*_width]=sub[2+xx+yy*w];
        }else{
          pb[2+x+y*_width]=getPixel(x,y);
        }
        
      }
    }
    return(pb);
  }

  /**
   * Maps each channel through 255*(v/255)^(1/gamma) and truncates. With gamma 2, 64 becomes 127,
   * while 0 and 255 stay fixed.
   */
  public void gamma(double gamma){
    for(int y=0;y<_height;y++){
      for(int x=0;x<_width;x++){
        double r=getR(x,y);
        double g=getG(x,y);
        double b=getB(x,y);
        r=255.0*Math.pow(r/255.0,1.0/gamma);
        g=255.0*Math.pow(g/255.0,1.0/gamma);
        b=255.0*Math.pow(b/255.0,1.0/gamma);
        setR(x,y,(int)r);
        setG(x,y,(int)g);
        setB(x,y,(int)b);
      }
    }
  }

  /**
   * Needs at least 16x16 pixels. The image is first posterised to 12 levels and tiled at 8- and
   * 3-pixel blocks, then reduced to 8 levels. Each channel becomes the plain average of the three
   * versions, and a 40/30/30 bluer pass softens the result. The tile arrays are dropped before
   * System.gc so their memory can be reclaimed.
   */
  public void oilPaint(){
    if(_width<16||_height<16){
      return;
    }
    post(12,12,12);
    int[] coarse=getTiledPixels(8,8);
    if(coarse==null){
      return;
    }
    int[] fine=getTiledPixels(3,3);
    if(fine==null){
      return;
    }
    post(8,8,8);
    for(int y=0;y<_height;y++){
      for(int x=0;x<_width;x++){
        int r=(    getR(x,y)+(((coarse[2+x+y*_width])>>16)&0xff)+(((fine[2+x+y*_width])>>16)&0xff))/3;
        int g=(    getG(x,y)+(((coarse[2+x+y*_width])>>8)&0xff)+(((fine[2+x+y*_width])>>8)&0xff))/3;
        int b=(    getB(x,y)+((coarse[2+x+y*_width])&0xff)+((fine[2+x+y*_width])&0xff))/3;
        setR(x,y,r);
        setG(x,y,g);
        setB(x,y,b);
      }
    }
    coarse=fine=null;
    bluer(40,30,30);
    System.gc();
  }

  /**
   * Converts to gray first, even when the image is too small for the remaining steps. Tiles are
   * taken from the gray image at 7- and 3-pixel blocks, and the image is then posterised to 24
   * levels. The current value gets double weight in the 2:1:1 average over 4. The negative unsharp
   * then softens toward local means before a 20/40/40 bluer pass.
   */
  public void pcamera(){
    gray();
    if(_width<16||_height<16){
      return;
    }
    int[] coarse=getTiledPixels(7,7);
    if(coarse==null){
      return;
    }
    int[] fine=getTiledPixels(3,3);
    if(fine==null){
      return;
    }
    post(24,24,24);
    for(int y=0;y<_height;y++){
      for(int x=0;x<_width;x++){
        int r=(getR(x,y)*2+(((coarse[2+x+y*_width])>>16)&0xff)+(((fine[2+x+y*_width])>>16)&0xff))/4;
        int g=(getG(x,y)*2+(((coarse[2+x+y*_width])>>8)&0xff)+(((fine[2+x+y*_width])>>8)&0xff))/4;
        int b=(getB(x,y)*2+((coarse[2+x+y*_width])&0xff)+((fine[2+x+y*_width])&0xff))/4;
        setR(x,y,r);
        setG(x,y,g);
        setB(x,y,b);
      }
    }
    coarse=fine=null;
    unsharp(1,-0.5);
    bluer(20,40,40);
    System.gc();
  }

  /**
   * Builds an AWT image of the same size by writing each pixel with setRGB; getScaledPixels scales
   * this image.
   */
  public Image getImage(){
    BufferedImage bi=new BufferedImage(_width,_height,BufferedImage.TYPE_INT_BGR);
    if(bi==null){
      return(null);
    }
    for(int y=0;y<_height;y++){
      for(int x=0;x<_width;x++){
        bi.setRGB(x,y,getPixel(x,y));
      }
    }
    return(bi);
  }
}
