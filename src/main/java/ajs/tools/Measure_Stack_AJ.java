/*
 * Measures the mean intensity inside the image's current selection on each chosen plane of the
 * active hyperstack and copies the values, one per line, to the system clipboard. Planes are
 * visited by frame, then slice, then channel, and the clipboard lines follow that order.
 */
package ajs.tools;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.Roi;
import ij.measure.Calibration;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public class Measure_Stack_AJ implements PlugIn {

	public void run(String arg) {
		ImagePlus imp=WindowManager.getCurrentImage();
		Calibration cal=imp.getCalibration();
		Roi roi=imp.getRoi();
		int sls=imp.getNSlices();
		int frms=imp.getNFrames();
		int chs=imp.getNChannels();
		//If more then one slice, etc.
		int slst=1; int slend=sls; int frst=1; int frend=frms; int chst=1; int chend=chs;
		// The dialog appears only when there is more than one slice; otherwise every channel and
		// frame is measured.
		if (sls >1) {
			GenericDialog gd = new GenericDialog("");
			gd.addCheckbox("Channels ("+chs+")", true);
			gd.addCheckbox("Slices ("+sls+")", false);
			gd.addCheckbox("Frames ("+frms+")", true);
			gd.showDialog();
			if (gd.wasCanceled()) return;
			// An unchecked dimension is limited to the current position
			if (!gd.getNextBoolean()) {
				chend=imp.getC(); chst=chend;}
			if (!gd.getNextBoolean()) {
				slend=imp.getZ(); slst=slend;}
			if (!gd.getNextBoolean()) {
				frend=imp.getT(); frst=frend;}
		}
		String printer="";
		double totn=(chend-chst+1)*(slend-slst+1)*(frend-frst+1);
		double chsls=(chend-chst+1)*(slend-slst+1);
		for (int fr=frst; fr<=frend; fr++) {
			for (int sl=slst;sl<=slend; sl++) {
				for (int ch=chst; ch<=chend; ch++) {
					ImageProcessor ip=imp.getStack().getProcessor(imp.getStackIndex(ch, sl, fr));
					ip.setRoi(roi);
					ImageStatistics imgstat = ImageStatistics.getStatistics(ip,127,cal);
					printer+=imgstat.mean+"\n";
					// This is the fraction of planes done, counting the current one. For example,
					// with 2 channels, 3 slices and 1 frame, slice 2 and channel 2 give (0 + 1*2 +
					// 2)/6 = 4/6.
					IJ.showProgress(((fr-frst)*chsls+(sl-slst)*(chend-chst+1)+ch-chst+1.0)/(totn));
				}
			}
		}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(printer), null);
		IJ.showStatus("Stack Measured and Copied!");
	}
}
