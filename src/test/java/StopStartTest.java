/*
 * After StopCapture the pending capture finishes and later fingers go unseen, until StartCapture
 * reconnects and captures again.
 */
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StopStartTest extends AppletPage
{
	@Test
	public void stopCaptureStopsAndStartCaptureCapturesAgain() throws Exception
	{
		exclusive = true;
		open(false);
		click("StopCapture");
		// the capture that already waited takes one more finger
		place(finger(1, 0));
		captured(1);
		fmd();
		place(finger(2, 0));
		assertNull(shown.poll(3, SECONDS));
		click("StartCapture");
		assertTrue(next().startsWith("onConnected "));
		// The finger placed while stopped stayed in the folder and is the one captured here.
		captured(1);
	}
}
