/*
 * Opening the page shows onLoad and the connected reader, then nothing more within two seconds.
 */
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LoadTest extends AppletPage
{
	@Test
	public void pageShowsOnLoadThenTheConnectedReaderAndNothingMore() throws Exception
	{
		open(false);
		assertNull(shown.poll(2, SECONDS));
	}
}
