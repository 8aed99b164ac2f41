import com.digitalpersona.uareu.Fid;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.ReaderCollection;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

// class CaptureThread is the worker thread that does finger capture.
public class CaptureThread implements Runnable 
{ 
	/**
	 * ACT_CAPTURE events carry a capture result; ACT_PNP events carry a reader status and, after a
	 * capture error, the exception too.
	 */
	public static final String ACT_CAPTURE = "capture_thread_captured";
	public static final String ACT_PNP = "device_event";

	private ActionListener m_listener;
	private boolean m_bCancel;

	private Reader m_reader;
	private Reader.Priority m_readerPriority;
	private boolean m_bStream;

	private Fid.Format m_format;
	private Reader.ImageProcessing m_proc;

	private CaptureEvent m_last_capture;
	
	/**
	 * Any field may be null. ACT_CAPTURE sets only capture_result, which is itself null when the
	 * reader collection could not be obtained. ACT_PNP sets reader_status and sometimes exception.
	 */
	public class CaptureEvent extends ActionEvent
	{
		private static final long serialVersionUID = 101L;
		public Reader.CaptureResult capture_result;
		public Reader.Status reader_status;
		public UareUException exception;
		
		public CaptureEvent(Object source, String action, Reader.CaptureResult cr, Reader.Status st, UareUException ex)
		{
			super(source, ActionEvent.ACTION_PERFORMED, action);
			capture_result = cr;
			reader_status = st;
			exception = ex;
		}
	}
	
	// keep the thread alive for the application lifetime
	public boolean bStayAlive = true;

	// the thread is constructed according to the reader we want to capture from,
	// the way to do detect, and the way to process the image.
	public CaptureThread(Reader reader, boolean bStream, Reader.Priority prio, Fmd.Format img_format, Reader.ImageProcessing img_proc)
	{
		m_bCancel = false;

		m_reader = reader;
		m_readerPriority = prio;
		m_bStream = bStream;

		m_format = Fid.Format.ISO_19794_4_2005;

		m_proc = img_proc;
	}

	// listener that receives notifications from the thread
	// the listener fires events upon image capture and upon device PnP state changing
	public void AddListener(ActionListener listener)
	{
		m_listener = listener;
	}
	public void RemoveListener()
	{
		m_listener = null;
	}
	// private method that fires a CaptureEvent with the specified action and the capture result
	// on the UI thread, if a listener is set and the action is not empty
	private void NotifyListener(String action, Reader.CaptureResult cr, Reader.Status st, UareUException ex)
	{
		final CaptureEvent evt = new CaptureEvent(this, action, cr, st, ex);
		m_last_capture = evt;

		// - Notify UI thread that the image has been captured
		if (m_listener != null && action!=null && !action.equals(""))
			SwingUtilities.invokeLater
			(
				new Runnable() 
				{
					public void run() 
					{
						// This runs later on the Swing event thread, so listener code never runs
						// on the capture thread.
						m_listener.actionPerformed(evt);
					}
				}
			);
	}
		
	// need to call this method to stop the streaming thread
	public void cancel()
	{
		m_bCancel = true;
	}
	
	/**
	 * Polls for the first reader until it is ready, then captures image after image while
	 * bStayAlive holds. A capture error closes the reader, and polling starts again.
	 */
	private void Capture()
	{
		Reader.CaptureResult cr = null;
		boolean bReady = false;
		
		ReaderCollection collection = null;
		Reader.Status rs = new Reader.Status();
        
        // retreive the list of readers
        try 
        {
        	collection = UareUGlobal.GetReaderCollection();
        }
        catch (UareUException e1) 
        {
        	e1.printStackTrace();
			// Every field is null here; the applet ignores a capture event without a result.
			NotifyListener(ACT_CAPTURE, null, null, null);
			// there is no collection to poll for a reader
			return;
        }
        
        // keep capturing until cancelled
		m_bCancel = false;
		// After the first ready or failure report, timeouts are not reported again during this
		// run.
		boolean bFirstEntry = true;
		// Never reset, so failure is reported once more than 20 polls have failed in total, about
		// 5 seconds at 250 ms each.
		int numRetries = 0;
		
		while(bStayAlive)
		{
			try
			{
				// wait until the reader is ready
				while(bReady == false && m_bCancel == false)
        		{
					// poll for a reader device
        			collection.GetReaders();
	        		if(collection.size() > 0)
	        		{
	        			// Only the first reader is used, and it is opened again on every poll.
	        			m_reader = collection.get(0);
        				m_reader.Open(m_readerPriority); 
        				rs = m_reader.GetStatus();
	        		}
	        		else
	        		{
	        			m_reader = null;
	        		}

	        		// Is the reader busy?
		            if (m_reader != null && Reader.ReaderStatus.BUSY != rs.status)
					{		            		
		            	// Is the reader ready or requiring calibration?
			        	if(Reader.ReaderStatus.READY == rs.status || Reader.ReaderStatus.NEED_CALIBRATION == rs.status)
			        	{
			        		bReady = true;
			        		
			        		// The Reader has woken up, send it to the calling applet via the existing event
			        		NotifyListener(ACT_PNP,
			        					   null,
										   rs,
										   null);
			        		bFirstEntry = false;  // this prevents repeated failure events
			            	break;
						}
		            	
					}
		            else
		            {
		            	// close the reader that is not ready before the next poll opens it again
		            	CloseReader();
		            	try
		            	{
		            		// sleep 250ms
		            		Thread.sleep(250);
		            		
		            		// Check to see if the reader is faulted
		            		if(++numRetries > 20)
		            		{		
		            			if(bFirstEntry == true)
		            			{
		            				// Faulted, so report the error
									rs.status = Reader.ReaderStatus.FAILURE;
				            		NotifyListener(ACT_PNP,
			        					   null,
										   rs,
										   null);
				            		bFirstEntry = false;   // this prevents repeated failure events 
		            			}
		            		}
		            	}
		            	catch(InterruptedException e)
		            	{
		            		e.printStackTrace();
		            		// This leaves only the poll loop; the outer loop polls again while
		            		// bStayAlive is true.
		            		break;
		            	}
		            }
        		} 
				// Are we canceling?
				if(m_bCancel)
				{
					// The applet drops this result because its quality is not GOOD.
					cr = new Reader.CaptureResult();
					cr.quality = Reader.CaptureQuality.CANCELED;
					NotifyListener(ACT_CAPTURE, cr, null, null);
				}
				
				// read the image
				if(bReady)
				{	
					cr = m_reader.Capture(m_format, m_proc, 500, -1);
					// Every result is passed on whatever its quality; the listener does the
					// filtering.
					NotifyListener(ACT_CAPTURE, cr, null, null);
				}				
			}
			catch(UareUException e)
			{
				// An exception here means the Reader has disconnected or malfunctioned, so report the failure
				rs.status = Reader.ReaderStatus.FAILURE;
        		NotifyListener(ACT_PNP,
 					   null,
					   rs,
					   e);    
        		// Clearing bReady and m_reader makes the next pass poll and open the reader
        		// afresh.
        		bReady = false;
        		CloseReader();
        		m_reader = null;
			}
		}
		// the thread ends: close the reader so that the next capture thread can open it
		CloseReader();
    }

	// private method that closes the reader, if there is one
	private void CloseReader()
	{
		// Close errors are only printed, so cleanup never throws.
		try
		{
			if (m_reader != null)
				m_reader.Close();
		}
		catch (UareUException e)
		{
			e.printStackTrace();
		}
	}
	    
	public void run()
	{
		Capture();
    }
};
