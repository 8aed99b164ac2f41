/*
 * Deleting the reader folder shows onDisconnected, and recreating it shows onConnected again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

public class UnplugTest extends AppletPage
{
	@Test
	public void unpluggedReaderDisconnectsAndPluggedInConnects() throws Exception
	{
		exclusive = true;
		open(false);
		// With the folder gone, Capture's listing fails and the reader's status is FAILURE.
		Files.delete(reader);
		assertEquals("onDisconnected", next());
		Files.createDirectory(reader);
		assertTrue(next().startsWith("onConnected "));
	}
}
