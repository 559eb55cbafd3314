package ajs.tools;

import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.plugin.PlugIn;

/** Runs a plug-in as ImageJ runs a macro's run(command, options): on a "Run$_" thread, the image current. */
class RunAsImageJ {
	static void run(PlugIn plugin, ImagePlus imp, String options) throws Throwable {
		Throwable[] failure=new Throwable[1];
		Thread t=new Thread(() -> {
			try {
				Macro.setOptions(options);
				WindowManager.setTempCurrentImage(imp);
				plugin.run("");
			} catch (Throwable e) {failure[0]=e;}
		}, "Run$_test");
		t.start(); t.join();
		if (failure[0]!=null) throw failure[0];
	}
}
