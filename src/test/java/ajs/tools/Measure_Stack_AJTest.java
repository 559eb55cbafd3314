/*
 * Tests that Measure_Stack_AJ copies one mean per plane to the system clipboard, each line ending
 * in a newline. Every test builds a hyperstack whose plane n holds n inside the selection, so each
 * copied mean is the stack index of the plane measured.
 */
package ajs.tools;

import static org.junit.Assert.assertEquals;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.Roi;
import ij.process.ImageProcessor;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import org.junit.Test;

public class Measure_Stack_AJTest {
	// Plane n (its stack index) holds n inside the selection and 0 outside it
	static ImagePlus hyperstack(int chs, int sls, int frms) {
		ImagePlus imp=IJ.createImage("planes", "8-bit black", 8, 8, chs, sls, frms);
		for (int n=1; n<=imp.getStackSize(); n++) {
			ImageProcessor ip=imp.getStack().getProcessor(n);
			ip.setRoi(2, 2, 4, 4); ip.setValue(n); ip.fill();
		}
		imp.setRoi(new Roi(2, 2, 4, 4));
		return imp;
	}

	static String measure(ImagePlus imp, String options) throws Throwable {
		RunAsImageJ.run(new Measure_Stack_AJ(), imp, options);
		// The plug-in's output is read back as clipboard text.
		return (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test public void copiesMeanOfEveryPlaneChannelFastest() throws Throwable {
		assertEquals("1.0\n2.0\n3.0\n4.0\n5.0\n6.0\n7.0\n8.0\n", measure(hyperstack(2, 2, 2), "channels slices frames"));
	}

	@Test public void uncheckedDimensionKeepsCurrentPosition() throws Throwable {
		ImagePlus imp=hyperstack(2, 2, 2);
		imp.setPosition(2, 1, 2);
		// At channel 2, frame 2, only the slices vary: index c+2(z-1)+4(t-1) gives 6 and 8.
		assertEquals("6.0\n8.0\n", measure(imp, "slices"));
		imp.setPosition(1, 2, 1);
		// Channel 1, slice 2, frame 1 fixes slice 2: c and t vary, giving 3, 4, 7, 8.
		assertEquals("3.0\n4.0\n7.0\n8.0\n", measure(imp, "channels frames"));
	}

	@Test public void singleSliceMeasuresAllWithoutDialog() throws Throwable {
		ImagePlus imp=hyperstack(2, 1, 3);
		imp.setPosition(2, 1, 2);
		// With one slice, all six planes are measured even though only slices is checked.
		assertEquals("1.0\n2.0\n3.0\n4.0\n5.0\n6.0\n", measure(imp, "slices"));
	}
}
