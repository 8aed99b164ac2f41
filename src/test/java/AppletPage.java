import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintMatcher;
import com.machinezoo.sourceafis.FingerprintTemplate;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

// Opens the example page in HtmlUnit, as AppletBrowser does, with the SDK stand-in's
// reader at a new folder, and reads what the page's functions show. Only one applet
// a JVM can load the SDK's native library, so each test class runs in a JVM of its own.
public class AppletPage
{
	/**
	 * Each alert the page raises, trimmed, in the order shown; next() takes them one at a time.
	 */
	protected final BlockingQueue<String> shown = new LinkedBlockingQueue<>();
	protected Path reader;
	// opens the reader with exclusive priority, so that a reader left open keeps it BUSY
	protected boolean exclusive = false;
	private HtmlPage page;
	/**
	 * Files get the names 000.png, 001.png and so on, so sorting by name gives the order they were
	 * placed. From the thousandth file on, "1000.png" sorts before "999.png".
	 */
	private int placed = 0;

	// The example page, its applet taken from the build's classes folder instead of the jar.
	protected void openPage(boolean registration) throws Exception
	{
		// A new folder for each page, so no file left by an earlier test lies on the reader.
		reader = Files.createTempDirectory("reader");
		// deleteOnExit deletes in the reverse order of registration, so files placed later go
		// first and the folder is empty when its turn comes.
		reader.toFile().deleteOnExit();
		// Set before the page opens, because the reader collection reads this property when it
		// lists the readers.
		System.setProperty("uareu.reader", reader.toString());
		// The copy sits in target, so "classes/" resolves to target/classes, the same folder that
		// "target/uareu-applet.jar" was relative to.
		Path test = Paths.get("../target/uareu-test.html");
		String html = new String(Files.readAllBytes(Paths.get("../uareu.html")), UTF_8);
		// If the page lacks this exact parameter text, the replace changes nothing and exclusive
		// has no effect.
		Files.write(test, html.replace("target/uareu-applet.jar", "classes/").replace("\"bExclusivePriority\" value=\"false\"", "\"bExclusivePriority\" value=\"" + exclusive + "\"").getBytes(UTF_8));
		page = AppletBrowser.open(new URL(test.toUri() + (registration ? "#registration" : "")), (p, line) -> shown.add(line.trim()));
	}

	/**
	 * Fails unless the first two lines are onLoad and the description of this test's own folder,
	 * so a reader at any other folder is caught.
	 */
	protected void open(boolean registration) throws Exception
	{
		openPage(registration);
		assertEquals("onLoad", next());
		assertEquals("onConnected U.are.U SDK stand-in reader " + reader, next());
	}

	protected String next() throws InterruptedException
	{
		// After 60 seconds with nothing shown, poll gives null and the assert fails.
		String line = shown.poll(60, SECONDS);
		assertNotNull("the page showed nothing", line);
		return line;
	}

	protected void captured(int images) throws InterruptedException
	{
		for (int i = 0; i < images; i++)
			assertEquals("onImageCaptured", next());
	}

	/**
	 * Two hex digits per byte, e.g. "0aff" gives {10, -1}; an odd last digit is dropped and a
	 * non-hex digit throws NumberFormatException.
	 */
	protected byte[] fmd() throws InterruptedException
	{
		String line = next();
		assertTrue(line, line.startsWith("onFmdAcquired "));
		String hex = line.substring("onFmdAcquired ".length());
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}

	protected void click(String button) throws Exception
	{
		page.getHtmlElementById(button).click();
	}

	// A synthetic finger: rings whose ridges end or fork at points that the seed places.
	protected static byte[] finger(int seed, int shift) throws Exception
	{
		// Random is seeded, so one seed always gives the same 12 points: x in 40..279, y in
		// 50..349, and a sign of +1 or -1.
		Random random = new Random(seed);
		double[][] points = new double[12][];
		for (int i = 0; i < points.length; i++)
			points[i] = new double[] { 40 + random.nextInt(240), 50 + random.nextInt(300), random.nextBoolean() ? 1 : -1 };
		BufferedImage image = new BufferedImage(320, 400, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < 320; x++)
			{
				// Rings around (160 + shift, 200) with a period of 9 pixels across and 9 / 0.8 =
				// 11.25 pixels down. Each point's atan2 winds the phase once, which makes a ridge
				// end or fork there. Shift moves both the rings and the points.
				double phase = 2 * Math.PI * Math.hypot(x - shift - 160, 0.8 * (y - 200)) / 9;
				for (double[] p : points)
					phase += p[2] * Math.atan2(y - p[1], x - shift - p[0]);
				// 128 ± 110 keeps every sample in 18..238, inside the gray byte range.
				image.getRaster().setSample(x, y, 0, (int) (128 + 110 * Math.cos(phase)));
			}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	// Puts the files on the reader in this order, each whole at once.
	protected void place(byte[]... files) throws Exception
	{
		for (byte[] file : files)
		{
			// The file is written elsewhere and moved in atomically, so a capture never reads half
			// a file. Both temp paths are in the default temp folder, so ATOMIC_MOVE stays on one
			// file system.
			Path written = Files.write(Files.createTempFile("finger", ".png"), file);
			Path onReader = reader.resolve(String.format("%03d.png", placed++));
			Files.move(written, onReader, StandardCopyOption.ATOMIC_MOVE);
			onReader.toFile().deleteOnExit();
		}
	}

	// How well an FMD matches the finger of that seed, in another placement.
	protected static double score(FingerprintTemplate fmd, int seed) throws Exception
	{
		// A shift of 3 pixels is the other placement. 500 dpi matches the engine, and 40 is the
		// match threshold that the tests use.
		return new FingerprintMatcher(fmd).match(new FingerprintTemplate(new FingerprintImage(finger(seed, 3), new FingerprintImageOptions().dpi(500))));
	}
}
