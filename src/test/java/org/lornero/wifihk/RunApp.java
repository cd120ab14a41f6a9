package org.lornero.wifihk;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would, with the portal server stand-in running:
 * mvn -q test-compile exec:exec [-Dnetwork=wifi|mobile|none] [-Dlat=22.2819 -Dlng=114.1582]
 * It prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void start() throws Exception {
		AppHost.prepare(System.getProperty("network", "wifi"));
		AppHost.locate(Double.parseDouble(System.getProperty("lat", "22.2819")), Double.parseDouble(System.getProperty("lng", "114.1582")));
		MainActivity activity = AppHost.launch();
		System.out.print(AppHost.screen(activity));
		AppHost.screenshot(activity, "target/screen.png");
		System.out.println("Screenshot: target/screen.png");
	}

	public static void main(String[] args) throws Exception {
		AppHost.startServer();
		Result result = JUnitCore.runClasses(RunApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
