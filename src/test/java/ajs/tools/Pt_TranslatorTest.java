package ajs.tools;

import static org.junit.Assert.assertEquals;

import ij.IJ;
import ij.ImagePlus;
import ij.measure.ResultsTable;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;
import org.junit.Test;

public class Pt_TranslatorTest {
	// The tracked pixel of frames 1 to 5. The Results table holds frames 1, 3 and 4: frame 2 lies
	// halfway between 1 and 3, frame 5 holds frame 4's.
	static final int[][] PT={{2,2},{4,1},{6,0},{1,2},{1,2}};

	// Each frame is 10 with 255 at its point; pixels are 2 units wide and 0.5 high
	static ImagePlus stack() {
		ImagePlus imp=IJ.createImage("frames", "16-bit black", 10, 10, 1, 1, 5);
		for (int fr=0; fr<5; fr++) {
			ImageProcessor ip=imp.getStack().getProcessor(fr+1);
			ip.setValue(10); ip.fill(); ip.set(PT[fr][0], PT[fr][1], 255);
		}
		imp.getCalibration().pixelWidth=2; imp.getCalibration().pixelHeight=0.5;
		return imp;
	}

	static void results(boolean withFrame, int... frames) {
		ResultsTable rt=ResultsTable.getResultsTable(); rt.reset();
		for (int fr : frames) {
			rt.incrementCounter();
			rt.addValue("X", PT[fr-1][0]*2.0); rt.addValue("Y", PT[fr-1][1]*0.5);
			if (withFrame) rt.addValue("Frame", fr);
		}
	}

	// Moved: each frame's point sits at the first point's pixel, and pixels from outside are 0
	static void assertFrames(ImagePlus imp, boolean moved) {
		for (int fr=0; fr<5; fr++) {
			ImageProcessor ip=imp.getStack().getProcessor(fr+1);
			for (int y=0; y<10; y++) for (int x=0; x<10; x++) {
				int sx=moved?x+PT[fr][0]-2:x, sy=moved?y+PT[fr][1]-2:y;
				int v=sx<0||sx>=10||sy<0||sy>=10?0:sx==PT[fr][0]&&sy==PT[fr][1]?255:10;
				assertEquals("frame "+(fr+1)+" at "+x+","+y, v, ip.get(x, y));
			}
		}
	}

	@Test public void shiftsEveryFrameOntoTheFirstPoint() throws Throwable {
		ImagePlus imp=stack(); results(true, 3, 1, 4);
		imp.setT(2); imp.setDisplayRange(0, 255); imp.getImage();// frame 2 as a window shows it
		RunAsImageJ.run(new Pt_Translator(), imp, "ok");
		assertFrames(imp, true);
		assertEquals("frame 2 redrawn", 255, new ColorProcessor(imp.getImage()).get(2, 2)&0xff);
	}

	@Test public void refusesResultsWithoutFrame() throws Throwable {
		ImagePlus imp=stack(); results(false, 1, 3, 4);
		IJ.redirectErrorMessages();
		RunAsImageJ.run(new Pt_Translator(), imp, "ok");
		assertEquals("Need to measure X and Y and Frame", IJ.getErrorMessage());
		assertFrames(imp, false);
	}
}
