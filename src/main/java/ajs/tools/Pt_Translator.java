/*
 * Shifts every frame of the active hyperstack in place so that a point tracked in the Results
 * table's X, Y and Frame columns stays fixed. Rows are sorted by frame, and frames without a row
 * are filled by interpolation. Positions are then converted from calibrated units to whole-pixel
 * offsets, and every plane of a frame is moved by that frame's offset, with uncovered pixels set
 * to 0.
 */
package ajs.tools;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.measure.Calibration;
import ij.measure.ResultsTable;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

public class Pt_Translator implements PlugIn {
	int TYPE=0;// 0 shifts each frame relative to the first point, 1 relative to the minimum over all points
	public void run(String arg) {
		ImagePlus imp=WindowManager.getCurrentImage();
		int frms=imp.getNFrames(); int sls=imp.getNSlices(); int chs=imp.getNChannels();
		int w=imp.getWidth(); int h=imp.getHeight();
		if (!IJ.showMessageWithCancel("XYptReg", "OK to do: "+imp.getTitle())) return;
		ResultsTable rt=ResultsTable.getResultsTable();
		if ( !(rt.columnExists("X")&&rt.columnExists("Y")&&rt.columnExists("Frame")) ) {
			IJ.error("Need to measure X and Y and Frame"); return;
		}
		rt.sort("Frame");
		double[] xs=rt.getColumnAsDoubles(rt.getColumnIndex("X"));
		double[] ys=rt.getColumnAsDoubles(rt.getColumnIndex("Y"));
		double[] frs=rt.getColumnAsDoubles(rt.getColumnIndex("Frame"));
		double xmin=0; double ymin=0;
		// Calibration correction
		Calibration cal=imp.getCalibration();
		// Must convert data to pixels from calibrated units
		double pw=cal.pixelWidth;
		double ph=cal.pixelHeight;
		// When there are fewer rows than frames, frames before the first point copy it, frames
		// between two points are interpolated linearly, and frames after the last point keep it.
		// For example, x=10 at frame 1 and x=30 at frame 5 give 10, 15, 20, 25, 30.
		if (xs.length < imp.getNFrames()) {
			double[] nxs=new double[frms]; double[] nys=new double[frms];
			int ind=0;int nfr=(int)frs[0]-1;int prfr=0;
			double prx=xs[0]; double pry=ys[0];
			double nx=prx; double ny=pry;
			for (int fr=0;fr<nfr; fr++) {
				nxs[fr]=xs[0];	nys[fr]=ys[0];
			}
			for (int fr=nfr;fr<frms; fr++) {
				if ((int)frs[ind]-1==fr) {
					ind++;
					prx=nx; pry=ny;
					prfr=nfr;
					if (ind>=frs.length) {
						ind--;// if truly the end
						nfr=frms;
					} else nfr=(int)frs[ind]-1;
					nx=xs[ind]; ny=ys[ind];
				}
				nys[fr]=( ny*(fr-prfr)+pry*(nfr-fr) )/(nfr-prfr);
				nxs[fr]=( nx*(fr-prfr)+prx*(nfr-fr) )/(nfr-prfr);
			}
			xs=nxs; ys=nys;
		}
		if (TYPE==1) {
			xmin=65535; ymin=65535;
			for (int i=0;i<xs.length;i++) {
				xmin=Math.min(xmin,xs[i]/pw);
				ymin=Math.min(ymin,ys[i]/ph);
			}
		}
		int[] xsi=new int[xs.length]; int[] ysi=new int[ys.length];
		for (int i=0;i<xs.length;i++) {
			xsi[i]=(int)((xs[i]/pw)-xmin); ysi[i]=(int)((ys[i]/ph)-ymin);
			// For TYPE 0 the first point is converted against 0, and its pixel position then
			// becomes the origin subtracted from every later point. Frame 0 itself is skipped
			// below.
			if (i==0&&TYPE==0) {xmin=xsi[0]; ymin=ysi[0];}
		}
		ImageStack imst=imp.getStack();
		double tp=frms*sls*chs;
		for (int fr=0;fr<frms;fr++) {
			if (TYPE==0) {
				if (fr!=0&&(xsi[fr]!=0||ysi[fr]!=0) ) {
					for (int sl=0;sl<sls;sl++) for (int ch=0;ch<chs;ch++) {
						ImageProcessor ip=imst.getProcessor(fr*sls*chs+sl*chs+ch+1);
						int xc; int yc;
						// Each pixel takes the value lying one offset away. Scanning backwards
						// along an axis whose offset is negative means each source pixel is read
						// before it is overwritten, so the in-place shift needs no copy.
						for (int y=0;y<h;y++) {
							yc=y;
							if (ysi[fr]<0) yc=h-y-1;
							int yt=yc+ysi[fr];
							for (int x=0;x<w;x++) {
								xc=x;
								if (xsi[fr]<0) xc=w-x-1; int xt=xc+xsi[fr];
								if (xt<w&&xt>=0&&yt>=0&&yt<h) {
									ip.set(xc, yc, ip.get(xc+xsi[fr], yc+ysi[fr]));
								} else ip.set(xc, yc, 0);
							}
						}
						IJ.showProgress( (fr*sls*chs+sl*chs+ch)/tp);
					}
				}
			} else if (TYPE==1) {
				// Offsets here are measured from the minimum, so they are never negative, and the
				// forward scan reads only pixels that have not been overwritten yet.
				int xl=Math.min(xsi[fr],0); int yl=Math.min(ysi[fr],0);
				int xa=Math.max(xsi[fr],0); int ya=Math.max(ysi[fr],0);
				for (int sl=0;sl<sls;sl++) for (int ch=0;ch<chs;ch++) {
					ImageProcessor ip=imst.getProcessor(fr*sls*chs+sl*chs+ch+1);
					for (int x=0;x<w;x++) {
						for (int y=0;y<h;y++) {
							if (x+xl>0&&y+yl>0) {
								int v=0;
								if(x+xa<w&&y+ya<h) v=ip.get(x+xa, y+ya);
								ip.set(x,y, v);
							}
						}
					}
					IJ.showProgress( (fr*sls*chs+sl*chs+ch)/tp);
				}
			}
		}
		imp.updateAndDraw();
		IJ.showProgress(1.0);
	}
}
