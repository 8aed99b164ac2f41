import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

// Runs in a JVM without the SDK's native library on java.library.path.
public class NoSdkRuntimeTest extends AppletPage
{
	@Test
	public void pageGetsOnErrorJniAndNothingMore() throws Exception
	{
		// openPage rather than open, because without the native library no onLoad is expected.
		openPage(false);
		assertEquals("onError JNI", next());
		// After the error, nothing else may show within 3 seconds.
		assertNull(shown.poll(3, SECONDS));
	}
}
