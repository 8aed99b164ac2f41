// Stand-in for the U.are.U SDK: a fingerprint reader, here a folder. An image file
// (PNG, JPEG or BMP) put into the folder is a finger placed on the reader; removing
// the folder unplugs the reader. While a reader has it open with exclusive priority,
// it is BUSY to the others.
package com.digitalpersona.uareu;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class Reader
{
	public enum Priority { EXCLUSIVE, COOPERATIVE }
	public enum ReaderStatus { READY, BUSY, NEED_CALIBRATION, FAILURE }
	public enum CaptureQuality { GOOD, CANCELED, NO_FINGER }
	public enum ImageProcessing { IMG_PROC_DEFAULT }

	public static class Status
	{
		public ReaderStatus status;
	}

	public static class CaptureResult
	{
		public Fid image;
		public CaptureQuality quality;
	}

	public static class Id
	{
		public String product_name;
	}

	public static class Description
	{
		public Id id = new Id();
	}

	// the reader that has each folder open with exclusive priority
	private static final Map<File, Reader> exclusive = new ConcurrentHashMap<>();

	private final File folder;

	Reader(File folder)
	{
		this.folder = folder;
	}

	// a reader open with exclusive priority is BUSY to every other reader until it is closed
	public void Open(Priority priority)
	{
		if (priority == Priority.EXCLUSIVE)
			exclusive.putIfAbsent(folder, this);
	}

	public void Close() throws UareUException
	{
		exclusive.remove(folder, this);
	}

	public Status GetStatus()
	{
		Status status = new Status();
		if (!folder.isDirectory())
			status.status = ReaderStatus.FAILURE;
		else if (exclusive.getOrDefault(folder, this) != this)
			status.status = ReaderStatus.BUSY;
		else
			status.status = ReaderStatus.READY;
		return status;
	}

	public Description GetDescription()
	{
		Description description = new Description();
		description.id.product_name = "U.are.U SDK stand-in reader " + folder;
		return description;
	}

	// Takes the first file by name, waiting for one; a file that is no readable image is NO_FINGER.
	public CaptureResult Capture(Fid.Format format, ImageProcessing proc, int resolution, int timeout) throws UareUException
	{
		while (true)
		{
			String[] names = folder.list();
			if (names == null)
				throw new UareUException("reader unplugged: " + folder);
			Arrays.sort(names);
			for (String name : names)
			{
				File file = new File(folder, name);
				byte[] data;
				try
				{
					data = Files.readAllBytes(file.toPath());
				}
				catch (IOException e)
				{
					continue;
				}
				if (!file.delete())
					continue;
				CaptureResult result = new CaptureResult();
				result.image = new Fid(data);
				result.quality = isImage(data) ? CaptureQuality.GOOD : CaptureQuality.NO_FINGER;
				return result;
			}
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				throw new UareUException("capture interrupted");
			}
		}
	}

	private static boolean isImage(byte[] data)
	{
		try
		{
			return ImageIO.read(new ByteArrayInputStream(data)) != null;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
