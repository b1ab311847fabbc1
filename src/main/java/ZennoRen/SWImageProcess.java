/*
 * Converts an image to an 8-bit grey buffer, binarizes it with a histogram threshold that
 * maximizes between-class variance, thins the dark strokes to one-pixel skeletons, and counts
 * straight lines with a Hough accumulator and peak picking. The constructors fill imgW, imgH,
 * srcImg and ImageData. im2bw must run before ZhangThin, because ZhangThin reads binaryData. The
 * save helpers assume arrays of imgW*imgH entries. wholeProcess chains these steps and, when
 * nDebug>0, writes intermediate JPEGs into the folder given to setSavedFolder.
 */
package ZennoRen;

import static java.lang.Math.*;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SWImageProcess {

	String folder;
	/**
	 * Grey levels in row-major order at index y*imgW+x, stored as signed bytes, so every reader
	 * masks with 0xff to get 0..255.
	 */
	byte[] ImageData;
	/**
	 * One entry per pixel, 1 for brighter than the threshold and 0 otherwise; null until im2bw
	 * runs.
	 */
	byte[] binaryData;
	byte[] thinData;
	int imgW;
	int imgH;
	public Bitmap srcImg;
	public Bitmap greyImg;	
	public Point QRPoints[];

	public void setSavedFolder(String savedFolder)
	{
		this.folder=savedFolder;
	}
	
	public SWImageProcess()
	{
		
	}
	
	/**
	 * Copies the list into the array in the same order; an empty list gives a zero-length array.
	 */
	public void setQRPoints(ArrayList<Point> Points)
	{
		QRPoints=new Point[Points.size()];
		for(int i=0;i<Points.size();i++)
		{
			QRPoints[i]=Points.get(i);
		}
		System.out.println("Set QRPoints ok!");
	}
	/**
	 * pix must hold at least intWidth*intHeight packed ARGB ints in row-major order, since both
	 * setPixels and the loop index it as i*imgW+j.
	 */
	public SWImageProcess(int []pix,int intWidth,int intHeight)
	{
		imgW=intWidth;
		imgH=intHeight;
		srcImg=Bitmap.createBitmap(imgW, imgH, Bitmap.Config.RGB_565);
		srcImg.setPixels(pix, 0, imgW, 0, 0, imgW, imgH);
		binaryData=null;
		ImageData=new byte[imgW*imgH];
	    for(int i=0;i<imgH;i++)
	    {
	    	for(int j=0;j<imgW;j++)
	    	{
	    		int iPos=i*imgW+j;
	    	
                 int pixR = ((pix[iPos] >> 16)) & 0xff;
                 int pixG = ((pix[iPos] >> 8)) & 0xff;
                 int pixB = pix[iPos] & 0xff;
                 // The weights sum to 1, so the result stays in 0..255; pure red 255 gives
                 // (int)76.245 = 76. The byte cast turns values above 127 negative, which is why
                 // readers mask.
                 int newColorGrey=(int)(0.299*pixR+0.587*pixG+0.114*pixB);
                 ImageData[iPos]=(byte)(newColorGrey);				        
	    		
	    	}
	    }
	}
	public SWImageProcess(Bitmap bm)
	{
		imgW=bm.getWidth();
		imgH=bm.getHeight();
		// Grey values come from this RGB_565 copy, so the colour channels are coarsened before
		// conversion.
		srcImg=bm.copy(Bitmap.Config.RGB_565,true);
		binaryData=null;
		ImageData=new byte[imgW*imgH];
	    for(int i=0;i<imgH;i++)
	    {
	    	for(int j=0;j<imgW;j++)
	    	{
	    		int iPos=i*imgW+j;
	    	
                 int pixColor = srcImg.getPixel(j, i);
                 int pixR = ((pixColor >> 16)) & 0xff;
                 int pixG = ((pixColor >> 8)) & 0xff;
                 int pixB = pixColor & 0xff;
                 int newColorGrey=(int)(0.299*pixR+0.587*pixG+0.114*pixB);
                 ImageData[iPos]=(byte)(newColorGrey);				        
	    		
	    	}
	    }
	}
	public SWImageProcess(int []pix,int intWidth,int intHeight,ArrayList<Point> Points)
	{
		imgW=intWidth;
		imgH=intHeight;
		srcImg=Bitmap.createBitmap(imgW, imgH, Bitmap.Config.RGB_565);
		srcImg.setPixels(pix, 0, imgW, 0, 0, imgW, imgH);
		binaryData=null;
		binaryData=null;
		ImageData=new byte[imgW*imgH];
	    for(int i=0;i<imgH;i++)
	    {
	    	for(int j=0;j<imgW;j++)
	    	{
	    		int iPos=i*imgW+j;
	    	
                 int pixR = ((pix[iPos] >> 16)) & 0xff;
                 int pixG = ((pix[iPos] >> 8)) & 0xff;
                 int pixB = pix[iPos] & 0xff;
                 int newColorGrey=(int)(0.299*pixR+0.587*pixG+0.114*pixB);
                 ImageData[iPos]=(byte)(newColorGrey);				        
	    		
	    	}
	    }
	    setQRPoints(Points);
        
	}

	/**
	 * BitmapFactory.decodeFile returns null for a file it cannot decode, and then getWidth throws
	 * NullPointerException.
	 */
	public SWImageProcess(String strFile) throws IOException
	{
	     srcImg=null;
	     greyImg=null;
	      srcImg=BitmapFactory.decodeFile(strFile);
	      
	      imgW=srcImg.getWidth();
	      imgH=srcImg.getHeight();
	      binaryData=null;
	      ImageData=null;
	      getGreyData();
		
	}
	/**
	 * Rebuilds ImageData from srcImg. With srcImg null, pix stays all zero, so every grey value
	 * becomes 0.
	 */
	public void getGreyData()
	{
        int pix[]=new int[imgW*imgH];
        ImageData=new byte[imgW*imgH];
        if(srcImg!=null)
        	srcImg.getPixels(pix, 0, imgW, 0, 0, imgW, imgH);

        for(int i=0;i<imgH;i++)
	    {
	    	for(int j=0;j<imgW;j++)
	    	{
	    		int iPos=i*imgW+j;
	    	
                 int pixR = ((pix[iPos] >> 16)) & 0xff;
                 int pixG = ((pix[iPos] >> 8)) & 0xff;
                 int pixB = pix[iPos] & 0xff;
                 int newColorGrey=(int)(0.299*pixR+0.587*pixG+0.114*pixB);
                 ImageData[iPos]=(byte)(newColorGrey);				        
	    		
	    	}
	    }

	}
	
	/**
	 * Builds a histogram, a sum, a minimum and a maximum, then sweeps candidate thresholds,
	 * keeping the one with the largest Nb*No*(ub-uo)^2. Half the pixels at 50 and half at 200 give
	 * an initial delta with ub=50 and uo=200; the loop from 51 to 198 adds no pixels, and the
	 * final test only ties, so 50 is returned and im2bw maps 200 to 1 and 50 to 0.
	 */
	@SuppressWarnings("static-access")
	public int getThreshold() throws IOException
	{
		//java中byte是带符号的
		int[] histI=new int[256];
		int minI=255;
		int maxI=0;
		int w=this.imgW;
		int h=this.imgH;
		int curH=0;
		int totalN=w*h;
		float sumI=0;
		
		for(int j=0;j<h;j++)
		{
		for(int i=0;i<w;i++)
	    {
			int curD=((int)ImageData[i+curH]&0x000000ff);
			
			histI[curD]++;
			sumI+=curD;
			if(curD<minI)
				minI=curD;
			if(curD>maxI)
				maxI=curD;			
    
	    }
		curH+=w;
		}
		int thresh=minI;
		float Nb=histI[minI];
		float No=totalN-Nb;
		float ub=minI;
		// When every pixel equals minI, No is 0 and uo is NaN. NaN comparisons are false, so
		// thresh stays minI and im2bw then marks every pixel 0.
		float uo=(sumI-minI*Nb)/No;
		float deltaMax=(float) (Nb*No*pow(ub-uo,2));
		float curDelta=deltaMax;
		
		// The loop stops before maxI-1; the split that leaves only maxI pixels in the upper class
		// is tested separately below.
		for(int curI=minI+1;curI<maxI-1;curI++)
		{
			float NT=histI[curI];
			float Nb1=Nb+NT;
			float No1=No-NT;
			// Updates the running class means incrementally by moving the NT pixels at level curI
			// from the upper class to the lower one.
			float ub1=(ub*Nb+curI*NT)/Nb1;
			float uo1=(uo*No-curI*NT)/No1;
			curDelta=(float) (Nb1*No1*pow(ub1-uo1,2));
			Nb=Nb1;
			No=No1;
			ub=ub1;
			uo=uo1;
			if(curDelta>deltaMax)
			{
			deltaMax=curDelta;
			thresh=curI;
			}		
		}
		
		No=histI[maxI];
		Nb=totalN-No;
		ub=(sumI-maxI*No)/Nb;
		uo=maxI;
		curDelta=(float) (Nb*No*pow(ub-uo,2));
		if(curDelta>deltaMax)
		{
			deltaMax=curDelta;
			// A split that isolates the maxI pixels is reported as maxI-1, so im2bw's strict test
			// still sends those pixels to 1.
			thresh=maxI-1;
		}
		return thresh;
	}
	
	/**
	 * Writes folder/filename.jpg at JPEG quality 100. I/O errors are printed and not rethrown.
	 */
	public void saveImage(String folder,String filename, Bitmap Img) throws IOException
	{
	    File imageFile=new File(folder,filename+".jpg");
	    FileOutputStream fos ;
	    try {
	    	
			imageFile.createNewFile();
			fos = new FileOutputStream( imageFile);
	        Img.compress(CompressFormat.JPEG, 100, fos);  
	        fos.flush();  
	        fos.close();
		} catch (FileNotFoundException e) {
		e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	     
	}
	
	public void saveImage(String folder,String filename,byte []b) throws IOException
	{

		int[] tmpData=new int[b.length];
	    for (int i=0;i<b.length;i++)
	    	tmpData[i]=0xff000000 | (b[i]&0xff)*0x00010101; 
	      
	    Bitmap bitmap=Bitmap.createBitmap(imgW, imgH, Config.RGB_565);
	    bitmap.setPixels(tmpData, 0, imgW, 0, 0, imgW, imgH);
	      
	    this.saveImage(folder, filename, bitmap);
	}

	/**
	 * Linearly rescales the values between their minimum and maximum to 0..255. The rows become
	 * image rows, so jlen must equal imgW and ilen*jlen must equal imgW*imgH. When all values are
	 * equal, 0/0 is NaN, which casts to 0, so the image is black.
	 */
	public void saveImage(String folder,String filename,int [][]b) throws IOException
	{
	    int ilen=b.length;
	    int jlen=b[0].length;
		int[] tmpData=new int[ilen*jlen];
	    int dtemp;
		int dmin=ilen*jlen;
		int dmax=0;
		for (int i=0;i<ilen;i++)
			for (int j=0;j<jlen;j++)
			{
				dtemp=b[i][j];
				if(dtemp<dmin) dmin=dtemp;
				if(dtemp>dmax) dmax=dtemp;
			}
	    for (int i=0;i<ilen;i++)
			for (int j=0;j<jlen;j++){
				dtemp=(int)((b[i][j]-dmin)*1.0/(dmax-dmin)*255); 				
		    	tmpData[i*jlen+j]=0xff000000 | (dtemp&0xff)*0x00010101; 
		    }
	      
	    Bitmap bitmap=Bitmap.createBitmap(imgW, imgH, Config.RGB_565);
	    bitmap.setPixels(tmpData, 0, imgW, 0, 0, imgW, imgH);
	      
	    this.saveImage(folder, filename, bitmap);
	}
	
	public void saveBinaryImage(String folder,String filename,byte []b) throws IOException
	{
		int[] tmpData=new int[b.length];
	    for (int i=0;i<b.length;i++)
	    	 tmpData[i]=0xff000000 | b[i]*0xff*0x00010101; 
	      
	    Bitmap bitmap=Bitmap.createBitmap(imgW, imgH, Config.RGB_565);
	    bitmap.setPixels(tmpData, 0, imgW, 0, 0, imgW, imgH);
	      
	    this.saveImage(folder, filename, bitmap);
	}
	/**
	 * Marks a pixel 1 only when it is strictly above the threshold; always returns true.
	 */
	public Boolean im2bw() throws IOException
	{
		binaryData=new byte[imgW*imgH];
		int w=this.imgW;
		int h=this.imgH;
		int curH=0;
		int thresh=getThreshold();
		for(int j=0;j<h;j++)
		{
			for(int i=0;i<w;i++)
		    {
				int curD=((int)ImageData[i+curH]&0x000000ff);
				binaryData[i+curH]=(byte)((curD>thresh)?1:0);
		    }
			curH+=w;
		}
		return true;
	}
	
	public byte[] ZhangThin() throws IOException{
		/**image thinning
		 * binaryData: 1-bright 0-"black" 
		 * imgW:width
		 * imgH:height
		 * Zhang Thinning Algorithm, the result marks the skeleton with 1
		 * */
		byte[] P=new byte[11];
		byte[] M=new byte[imgW*imgH];
		byte[] I=new byte[imgW*imgH];
		System.arraycopy(binaryData, 0, I, 0,imgW*imgH);
		//取反，使黑点为1
		for(int j=0;j<imgH;j++)
		{
			for(int i=0;i<imgW;i++)
			{
				I[imgW*j+i]=(byte) (1-I[imgW*j+i]);
			}
		}

		// Runs a fixed 59 passes with no early exit once the image stops changing. Odd passes use
		// the first deletion test and even passes the second.
		for(int nc=1;nc<60;nc++)
		{
			for(int j=0;j<imgH;j++)
			{
				for(int i=0;i<imgW;i++)
				{
					if(I[imgW*j+i]!=0)
					{
						P[1] =I[imgW*j+i];
						P[2] = (byte) ((i>0)?I[i-1+imgW*j]:0);
						P[3] = (byte) (((j+1<imgH)&&(i>0))?I[i-1+(j+1)*imgW]:0);
						P[4] = (byte) ((j+1<imgH)?I[(j+1)*imgW+i]:0);
						P[5] = (byte) (((i+1<imgW)&&(j+1<imgH))?I[i+1+(j+1)*imgW]:0);
						P[6] = (byte) ((i+1<imgW)?I[i+1+imgW*j]:0);
						P[7] = (byte) (((j>0)&&(i+1<imgW))?I[i+1+(j-1)*imgW]:0);
						P[8] = (byte) ((j>0)?I[(j-1)*imgW+i]:0);
						P[9] = (byte) ((i>0&&j>0)?I[i-1+(j-1)*imgW]:0);
						P[10] = P[1];
						int Np1 = 0;
						for(int t = 2;t<=9;t++){
							Np1+=P[t];
						}
						int Sp1=0;
						Sp1 += Math.abs(P[9] - P[2]);
						for(int t = 2;t<=8;t++){
							Sp1 += Math.abs(P[t] - P[t + 1]);
						}
						// On a binary ring, the sum of absolute differences counts every 0/1 edge
						// twice; the ring 1,1,0,0,0,0,0,0 sums to 2, which gives one transition.
						Sp1/=2;
						if(nc%2!=0){
							if(Np1>=2 && Np1<=6 && Sp1==1 && P[2] * P[4] * P[6]==0 && P[4] * P[6] * P[8] ==0)
								M[imgW*j+i] =0;
							else 
								M[imgW*j+i] =1;
						}
						else{
							if(Np1>=2 && Np1<=6 && Sp1==1 && P[2] * P[4] * P[8] ==0 && P[2] * P[6] * P[8] ==0)
								M[imgW*j+i] =0;
							else 
								M[imgW*j+i] =1;
						}
					}
					else
						M[imgW*j+i] =0;
				}
			}
			System.arraycopy(M, 0, I,0, imgW*imgH);//copy M into I
		}

		return I;
	}
	
	/**
	 * Votes each nonzero pixel into k angle bins times 2d distance bins. Positive distances are
	 * stored at d+p/rReso and non-positive ones at |p|/rReso+1. With tReso 1 there are 180 angle
	 * bins.
	 */
	public int[][] myLineDetect(byte[] q,double tReso,double rReso){
		int m = this.imgW;
		int n = this.imgH;
		int k = (int)round(180/tReso);
		int d = (int)round(sqrt(m*m+n*n)/rReso);
		int [][]s =new int[k][d*2];
		for(int i=0;i<k;i++)
			for(int j=0;j<d*2;j++)
			

				s[i][j] = 0;
		
		
		for(int i=0;i<n;i++)
			for(int j=0;j<m;j++){
				int curPix = q[i*m+j];
				if(curPix!=0){
					for(int deltaO=0;deltaO < k;deltaO++){
						double theta = deltaO*PI*tReso/180;
						double p = round(j*sin(theta)+i*cos(theta));
						if(p>0){
							 int r= (int)round(d+p/rReso);
							 s[deltaO][r] = s[deltaO][r]+1;
						}
						else{
							 int r= (int)round(abs(p)/rReso+1);
							 s[deltaO][r] = s[deltaO][r]+1;
						}
					}
				}
			}

		return s;
	}
	
	/**
	 * The accumulator is indexed [rho][theta], with theta from -90 up to 90-tReso. The 0.00001
	 * terms keep floating drift from dropping the last bin. With tReso 0.2, Nth=900. For a 100x100
	 * image with rReso 1.4, dmax=141 and Nro=200, with roArr running from -139.6 in steps of 1.4.
	 */
	public int[][] myLineDetect2(byte[] q,double tReso,double rReso)
	{
		int m = this.imgW;
		int n = this.imgH;			
		int dmax = (int)round(sqrt(m*m+n*n));
		int Nth = (int)ceil(180.00001/tReso - 1);
		int Nro = (int)ceil((2*dmax+0.00001)/rReso - 2);
		double thetaArr[] = new double[Nth];
		double roArr[] = new double[Nro];	
		//   add 0.00001 是为了防止越界
		int arrInd = 0;
		for(double j= -90;j<=90-tReso+0.00001;j+=tReso){
			thetaArr[arrInd] = j;
			arrInd++;
		}
		arrInd = 0;
		for(double jj = -dmax+rReso;jj<=dmax-rReso+0.00001;jj+=rReso){
			roArr[arrInd] = jj;
			arrInd++;
		}
		
		double p = 0;	
		int j,i;
		
		int [][]s =new int[Nro][Nth];
		for(i=0;i<Nro;i++)
			for(j=0;j<Nth;j++)
				s[i][j] = 0;
		
		for(int k=0;k<n;k++)
			for(int t=0;t<m;t++){
				if(q[k*m+t]!=0)	{
					for(i=0;i<Nth;i++)	{
						// rho = x*cos(theta) + y*sin(theta), where t is the column and k the row.
						p = t*cos((PI*thetaArr[i])/180)+k*sin((PI*thetaArr[i])/180);
						// Picks the first rho bin whose value exceeds p; a p beyond the last bin
						// is clamped to the last index.
						for(j=0;j<Nro;j++)	{
							if(roArr[j] > p)
								break;
						}
						if(j == Nro)
							j = j-1;
						s[j][i]=s[j][i]+1;
					}
				}
			}
		return s;
	}
	
	/**
	 * Repeatedly takes the global maximum, records its [row, column], and zeroes a neighbourhood
	 * around it. It stops after numpeaks hits, when no positive cell remains, or when the current
	 * maximum drops below threshold times the first maximum. Unfilled rows keep -1 in column 0.
	 */
	public int[][] myLinepeaks(int h[][] , int numpeaks , double threshold, double nhoodRatio)
	{
		int ilen = h.length;
		int jlen = h[0].length;
		
		
		//nhoodRatio 是 ihood jhood的比率
		
		int res[][] = new int[numpeaks][2];
		
		int hnew[][] = new int[ilen][jlen];
		// The size is 2*ceil(len*ratio/2)+1. With 200 rows and ratio 0.02 that is 5; with 900
		// columns it is 2*9+1 = 19.
		int ihood = (int)ceil(ilen*nhoodRatio/2);
		int jhood = (int)ceil(jlen*nhoodRatio/2);
		
		ihood = 2*ihood+1;
		jhood = 2*jhood+1;
		
		boolean done = false;
		
		int maxh = 0;
		int imax = 0;
		int jmax = 0;
		int i,j;
		
		//先假设都丢到未找到线状的点
		for(i=0;i<numpeaks;i++){
			res[i][0] = -1;
			res[i][0] = -1;
		}
		
		for(i=0;i<ilen;i++)	{
			for(j=0;j<jlen;j++)	{
				hnew[i][j] = h[i][j];
				if(h[i][j] != 0 && h[i][j] > maxh){
					maxh = h[i][j];
					imax = i;
					jmax = j;
				}
			}
		}		
		double threshValue = threshold*maxh;
		int nowResIndex = 0;
		
		while(!done && maxh>0 && (hnew[imax][jmax]>=threshValue) ){
			res[nowResIndex][0] = imax;
			res[nowResIndex][1] = jmax;
			int inHoodBegin = imax-(ihood-1)/2;
			int jnHoodBegin = jmax-(jhood-1)/2;
			for(i=0;i<ihood;i++)	{
				for(j=0;j<jhood;j++)	{
					//jj ho 是jnHoodBegin加上j之后所能到的范围，因为有正有负，所以需要侧移
					int inHoodNow = inHoodBegin + i;
					int jnHoodNow = jnHoodBegin + j;

					if( inHoodNow>=0 && inHoodNow < ilen )	{
						// Columns past either end wrap to the other side, and the row is mirrored,
						// since theta -90 and +90 describe the same line with opposite rho.
						if(jnHoodNow < 0){
							jnHoodNow = jlen+jnHoodNow -1;
							inHoodNow = ilen-1-inHoodNow;
						}
						if(jnHoodNow >= jlen){
							inHoodNow = ilen-1-inHoodNow;
							jnHoodNow = jnHoodNow - jlen;
						}
						hnew[inHoodNow][jnHoodNow] = 0;
					}

					
				}
			}
			nowResIndex++;
			if(numpeaks==nowResIndex)
				done = true;
			else
				done = false;
			if(done)
				break;
			
			maxh = 0;
			imax = 0;
			jmax = 0;
			//寻找新的最大值

			for(i=0;i<ilen;i++)	{
				for(j=0;j<jlen;j++)	{
					if(hnew[i][j] != 0 && hnew[i][j] > maxh){
						maxh = hnew[i][j];
						imax = i;
						jmax = j;
					}
				}
			}
		}
		
		
		return res;
	}
	
	public int[][] myLinepeaks(int h[][] , int numpeaks)
	{
		// Defaults: at most numpeaks peaks, each at least half the strongest, with neighbourhoods
		// of 2% of each dimension.
		return myLinepeaks(h,numpeaks,0.5,0.02);
	}
	public int myLineDetect(byte[] q)
	{
		double tReso = 1;
		double rReso = 1.4;
		int res[][] = myLineDetect(q,tReso,rReso);
		
		res = myLinepeaks(res,20,0.5,0.02);
		// The peak array always has 20 rows, so this returns 20 whatever was found.
		return res.length;
	}
	
	public int wholeProcess(int nDebug)throws IOException
	{
		
		this.im2bw();
		if(nDebug>0)
		{
		this.saveImage(folder, "test_bw", this.binaryData);
		System.out.println("binary image already saved in:"+folder+"test_bw.jpg");
			
		}
		
		byte[] b1;
		
		b1 = this.ZhangThin();
		if(nDebug>0)
		{
		this.saveBinaryImage(folder, "test_thin", b1);
		System.out.println("thin image already saved in:"+folder+"test_thin.jpg");
				
		}
		
		// A 0.2-degree step gives 900 angle bins, five times finer than the 1-degree default.
		double tReso = 0.2;
		double rReso = 1.4;
		
		int res[][] = myLineDetect2(b1,tReso,rReso);
		
		res = myLinepeaks(res,20,0.5,0.02);
		int i;
		// Counts rows until the first -1 sentinel; if all 20 peaks were filled, i ends at 20.
		for(i=0;i<res.length;i++)
		{
		 if(res[i][0]==-1)
	         break;
		}
		
		if(nDebug>0)
		{
		System.out.println("Line number:"+i);			
		}

		
		return i;
	}
}
