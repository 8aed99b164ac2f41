/*
 * A non-image file and then a finger give one capture, whose FMD matches seed 1 but not seed 2.
 */
import static org.junit.Assert.assertTrue;

import com.machinezoo.sourceafis.FingerprintTemplate;

import org.junit.Test;

public class CaptureTest extends AppletPage
{
	@Test
	public void fileThatIsNoImageIsIgnoredAndAFingerGivesAnFmdThatMatchesIt() throws Exception
	{
		open(false);
		place("no image".getBytes(), finger(1, 0));
		captured(1);
		FingerprintTemplate fmd = new FingerprintTemplate(fmd());
		// 40 is the engine's match threshold.
		assertTrue(score(fmd, 1) >= 40);
		assertTrue(score(fmd, 2) < 40);
	}
}
