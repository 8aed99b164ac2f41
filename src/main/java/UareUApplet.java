import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.Fid;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.ReaderCollection;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

/**
 * Bridges the reader to page JavaScript. Each on...Script field holds a function name that is
 * called with one string argument; a null name skips the call.
 */
public class UareUApplet extends JApplet implements ActionListener, Engine.EnrollmentCallback
{	
	public String onLoadScript = null;
	public String onErrorScript = null;
	public String onDisconnectedScript = null;
	public String onConnectedScript = null;
	public String onEnrollmentFailureScript = null;	
	public String onImageCapturedScript = null;
	public String onFMDAcquiredScript = null;
	/**
	 * In registration mode four GOOD images make one enrollment FMD; otherwise each GOOD image
	 * gives one FMD.
	 */
	public Boolean bRegistrationMode = false;
	public Boolean bDebug = false;
	public Boolean bExclusivePriority = false;
	
	
	public static void main(String args[])
	{}
	
	/**
	 * The format applies to FMDs made after this call; in registration mode it is also the
	 * enrollment format.
	 */
	public void SelectFormatANSI()
	{ 
		fmdFormat = Fmd.Format.ANSI_378_2004;
		DebugPrint("Format selected:" + fmdFormat.toString());
	}
	public void SelectFormatISO()
	{
		fmdFormat = Fmd.Format.ISO_19794_2_2005;
		DebugPrint("Format selected:" + fmdFormat.toString());
	}
	public void SelectFormatDP()
	{
		// DP needs the pre-registration variant in registration mode so that enrollment goes
		// through the GetFmd callback.
		if (bRegistrationMode)
				fmdFormat = Fmd.Format.DP_PRE_REG_FEATURES;
		else	fmdFormat = Fmd.Format.DP_VER_FEATURES;
		DebugPrint("Format selected:" + fmdFormat.toString());	
			
	}
	private static final long serialVersionUID = 1L;
	
	// the capture thread
	private CaptureThread m_Capture;
	private Reader m_Reader;
	private Reader.Priority prio;
	
	// the process running the capture thread
	private Thread captureProcess;
	
	// This list holds the fingerprint images during enrollment 
	private List<Fid> preRegFidList; 
    /**
     * Index of the next stored image that GetFmd hands out, from 0 to 4.
     */
    private int regIndex = 0;
    
    /**
     * Set when the native library is missing or starting capture threw; start, stop, destroy and
     * StartCapture then return at once.
     */
    private boolean bDoNothing = false;
    
    private JSObject window;
    
	// The Fmd format currently selected
    private Fmd.Format fmdFormat;
		
	public void init()
	{

		// Any exception in init is swallowed, which can leave prio and fmdFormat unset.
		try
		{			
			DebugPrint("init()");
			
			// Get the JavaScript window so we can call its functions.
			window = JSObject.getWindow(this);
						
			// Get the names of the JavaScript functions to executed.
			onLoadScript = getParameter("onLoadScript");
			onErrorScript = getParameter("onErrorScript");
			onImageCapturedScript = getParameter("onImageCapturedScript");
			onFMDAcquiredScript = getParameter("onFmdAcquiredScript");
			
			onEnrollmentFailureScript = getParameter("OnEnrollmentFailureScript");
			onDisconnectedScript = getParameter("OnDisconnectedScript");
			onConnectedScript = getParameter("OnConnectedScript");
	
			// parseBoolean gives false for a missing parameter, so every flag defaults to off.
			bDebug = Boolean.parseBoolean(getParameter("bDebug"));
			bRegistrationMode = Boolean.parseBoolean(getParameter("bRegistrationMode"));
			bExclusivePriority = Boolean.parseBoolean(getParameter("bExclusivePriority"));

			// Try to load the library
			try
			{
				// No SDK call works without this native library, so the applet reports "JNI" and
				// stays inert.
				System.loadLibrary("dpuareu_jni");
			}
			catch	(UnsatisfiedLinkError ex)
			{
				bDoNothing = true;
				FireEvent(onErrorScript, "JNI");
				return;
			}	
		
			// Set the Priority
			if (bExclusivePriority)
					prio = Reader.Priority.EXCLUSIVE;
			else	prio = Reader.Priority.COOPERATIVE;
			
			DebugPrint("Priority:" + prio.toString());
	
			
			 //Set the default Format
			if (bRegistrationMode)
			{
				DebugPrint("Registration default selected - DP_PRE_REG");
			}
			else
			{
				DebugPrint("Verification default selected - DP_VERFICATION");
			}
			
			// initialize our enrollment variables
			if (bRegistrationMode){
				preRegFidList = new ArrayList<Fid>();
		    	 //Default :: Prefetch FMD format.
			   	fmdFormat = Fmd.Format.DP_PRE_REG_FEATURES;
			}
			else
			{   //Default :: Verification mode. The Prefetch mode is not needed. 
				fmdFormat = Fmd.Format.DP_VER_FEATURES;
			}
			
		}
		catch(Exception e)
		{}
	}
	
	public void start()
	{
		if (bDoNothing)
			return;
		
		try
		{		
			DebugPrint("start()");
			try
			{
				// A failing onLoad script does not stop capture from starting.
				FireEvent(onLoadScript, "");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			beginCapturing();
		}
		catch(Exception e)
		{e.printStackTrace();}
	}

	
	public void paint(Graphics g)
	{
		super.paint(g);
	}
	
	public void beginCapturing()
	{
		try
		{
			// StartCapture returns false only when bDoNothing is set.
			if(!StartCapture())
			{
				System.out.println("start() - startCapture() failed.");
				try
				{
					FireEvent(onErrorScript, "CAPTURE_FAIL");
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}
			DebugPrint("start() - startCapture() success.");
		}
		catch (Exception ex)
		{
			try
			{
				bDoNothing = true;
				FireEvent(onErrorScript, "CAPTURE_FAIL");
				destroy();
			}
			catch (Exception ex1)
			{
				ex1.printStackTrace();
			}
		}
	}
	
	public void stop()
	{
		if (bDoNothing)
			return;
		
		DebugPrint("stop() - stopping capture");
		StopCapture();
		DebugPrint("stop() - capture stopped");
	}
	
	public void destroy()
	{
		if (bDoNothing)
			return;
	}
	
	// Start the image capture thread
	public boolean StartCapture()
	{	
		if (bDoNothing)
			return false;
		
		// If this is the first time in, create and initialize the capture thread
		if(m_Capture == null)
		{
			// The thread is created once and reused. m_Reader may still be null here; the thread
			// replaces its reader by polling.
			m_Capture = new CaptureThread(m_Reader, false, prio, fmdFormat, Reader.ImageProcessing.IMG_PROC_DEFAULT);
			m_Capture.AddListener(this);
		}
		
		// Begin capturing on the thread
		m_Capture.bStayAlive = true;
		captureProcess = new Thread(m_Capture);
		captureProcess.start();
		return true;
	}
	
	// Stop the image capture thread
	public void StopCapture()
	{
		if (bDoNothing)
			return;
		
		// Neither call waits for the thread. The poll loop ends on cancel, and the outer loop ends
		// after its current pass.
		m_Capture.bStayAlive = false;	
		m_Capture.cancel();
		DebugPrint("StopCapture() - capture cancelled");
	}
	
	// The Registration function 	
	public void resetEnrollment()
	{
		regIndex = 0;
		// the list only exists in registration mode
		if (preRegFidList != null)
			preRegFidList.clear();
	}
		
	// The Event Handler for Fingerprint Capture and Device state

	public void actionPerformed(ActionEvent arg0)
	{   
		DebugPrint("Fingerprint Action Received");
		// Only CaptureEvents from the capture thread are expected; any other ActionEvent would
		// throw ClassCastException here.
		CaptureThread.CaptureEvent evt = (CaptureThread.CaptureEvent)arg0;
		
		//Print out the Event we just received.
		DebugPrint("evt=" + evt);

		DebugPrint("arg0.getActionCommand()=" + arg0.getActionCommand() + " (must be " + CaptureThread.ACT_CAPTURE + ")");
		
		// Capture Event
		if(arg0.getActionCommand().equals(CaptureThread.ACT_CAPTURE))
		{
			// Is this a valid capture event?
			if((evt.capture_result != null) && (evt.capture_result.image != null) && (Reader.CaptureQuality.GOOD == evt.capture_result.quality))
			{
				Fmd fmd = null; // Or Prefetch FMD
					try
					{
						// Notify the JavaScript layer via function onImageCaptured:  
						FireEvent(onImageCapturedScript, "");
						
						// Registration mode?
						if (!bRegistrationMode){
							// In verification mode each capture becomes one FMD, sent to
							// JavaScript as a lowercase hex string.
							fmd = UareUGlobal.GetEngine().CreateFmd(evt.capture_result.image, fmdFormat);			
							// Notify the JavaScript layer via function onFmdAcquired:     
							FireEvent(onFMDAcquiredScript, ByteArrayToString(fmd.getData()));
						}else{
							// Since the Offline Registration mode has been enabled, the FMD isn't created but rather the Prefetch image.
							preRegFidList.add(evt.capture_result.image);
											
							// Once four images are collected, create the enrollment FMD from them.
					 	    if (preRegFidList.size() == 4)// Here you enroll the fmds (code 4 times)
					 	    {
					 	    	Fmd regFmd;//Pre- Registation Fmd
					 	    	// Restarts the callback at the first stored image, because
					 	    	// CreateEnrollmentFmd pulls the images through GetFmd.
					 	    	regIndex = 0;
					 	    		
								// The Magic:  Since we are using the Prefetch format, the SDK invokes the GetFmd call back on this class which
								// returns the pre-loaded images, and creates the same Fmd format of the enrollment (due to Format.DP_REG_FEATURES)
					 	    		if(fmdFormat == Fmd.Format.DP_PRE_REG_FEATURES)
					 	    		{
					 	    			// A pre-registration selection enrolls into the matching
					 	    			// DP registration format; any other format enrolls into
					 	    			// itself.
					 	    			regFmd = UareUGlobal.GetEngine().CreateEnrollmentFmd(Fmd.Format.DP_REG_FEATURES, this);
					 	    		}
					 	    		else
					 	    		{
					 	    			regFmd = UareUGlobal.GetEngine().CreateEnrollmentFmd(fmdFormat, this);
					 	    		}
									// A null result is reported as an enrollment failure.
									if (regFmd == null){
										// Notify the JavaScript layer of an enrollment failure
										FireEvent(onEnrollmentFailureScript, "");
									}else{
										//Notify JavaScript that an enrollment has finished
										FireEvent(onFMDAcquiredScript, ByteArrayToString(regFmd.getData()));
									}
								
								// reset the image list so the next enrollment starts with new images.
								resetEnrollment();		
					 	    }						
						}	
					}
					catch(UareUException e)
					{ e.printStackTrace(); }
					catch(Exception ex)
					{ ex.printStackTrace(); }
					finally
					{
						// four images that failed to enroll make way for new ones too
						if (bRegistrationMode && preRegFidList.size() == 4)
							resetEnrollment();
					}
			}
		}
		
		// Device PnP event.
		else if(arg0.getActionCommand().equals(CaptureThread.ACT_PNP))
		{
			try
			{
				// check reader status
				if(evt.reader_status.status == Reader.ReaderStatus.FAILURE)
				{
					// Call the JavaScript onDisconnect here
					FireEvent(onDisconnectedScript, "");
				}
				else if(evt.reader_status.status == Reader.ReaderStatus.READY)
				{
					// Call the JavaScript onConnected function, here we pass in the device ID name, unless it fails to work.
					String readerName = "Fingerprint reader";
												
					// Only the first READY event looks up the product name; later ones find
					// m_Reader already set and pass the default text.
					if (m_Reader == null){
						try{
							ReaderCollection collection = UareUGlobal.GetReaderCollection();
							collection.GetReaders();
							m_Reader = collection.get(0);
							readerName = m_Reader.GetDescription().id.product_name;
						}  
						catch(UareUException e){
							e.printStackTrace();
						}
					}
												
					FireEvent(onConnectedScript, readerName);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	//Helper function to call a JavaScript and pass one argument
	private void FireEvent(String script, String arg)
		throws Exception
	{
		DebugPrint("Firing " + script + "(" + arg +  ")");
		
		//Make sure we have a function name
		if(script != null)
		{
			// Only the argument is escaped; the script name goes into eval as given. Any eval
			// failure is rethrown as a plain Exception for the caller to catch.
			try
			{				
				// escape the argument so it stays inside the JavaScript string literal
				String safeArg = String.valueOf(arg).replace("\\", "\\\\").replace("\"", "\\\"");
				//Fire the JavaScript event that Java has data			    	
				window.eval( script + "(\"" + safeArg + "\")");
				DebugPrint("Fired " + script);
			}
			catch (Exception ex1)
			{
				throw new Exception("Problem encountered trying to fire java script:" + script);
			}

		}
	}
	
    // Helper function to convert a byte array to a string
  	private String ByteArrayToString(byte[] ba)
  	{
  	  // Writes two lowercase hex digits per byte, so {10, -1} gives "0aff" once -1 is shifted to
  	  // 255.
  	  StringBuilder strBuilder = new StringBuilder();
  	  int ibyte;
  	  for(int i=0; i<ba.length; i++)
  	  {
  		ibyte = ba[i];
  		if(ibyte < 0)
  			ibyte = 256+ibyte;
  		if(ibyte < 16)
  		  	strBuilder.append("0");
  		strBuilder.append(Integer.toHexString(ibyte));		  		
  	  }
  	  return strBuilder.toString();
  	}
    
    // Helper function to convert a hex string to a byte array
  	private static byte[] hexStringToByteArray(String s) 
	{
  		// Inverse of ByteArrayToString: "0aff" gives {10, -1}. An odd length makes the last charAt
  		// throw.
  		int len = s.length();
  		byte[] data = new byte[len/2];
  		for(int i=0; i< len; i+=2)
  		{
  			data[i/2] = (byte)((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
  		}
  			return data;
  	}
  	
    // Prefetch protocol method - part of the Engine.EnrollmentCallback interface
    public Engine.PreEnrollmentFmd GetFmd(Fmd.Format format)
    {        
          // return null when done supplying preloaded templates
          if(regIndex == 4){
        	  // A null return tells the engine that all four stored images have been supplied.
        	  return null;
          }
            
          // get the corresponding source image
          Fid fid = preRegFidList.get(regIndex);
          
          // increment the view index for the next call
          regIndex = regIndex + 1;
          
          // create FMD
          Fmd fmd = null;
											
  	      try
  	      {
  	    	  // Uses the selected fmdFormat, not the format argument. A failed CreateFmd leaves
  	    	  // preFmd.fmd null.
  	    	  fmd = UareUGlobal.GetEngine().CreateFmd(fid, fmdFormat);
  		  }
  	      catch(UareUException e)
  	      { e.printStackTrace(); }

          // wrap the FMD for the enrollment engine
          Engine.PreEnrollmentFmd preFmd = new Engine.PreEnrollmentFmd();
          preFmd.fmd = fmd;
          // Every image is given view index 0.
          preFmd.view_index= 0;

  			return preFmd;	
          
    }
    
    /**
     * Output appears only when the bDebug parameter is true.
     */
    private void DebugPrint(String text){
    	if (bDebug){
    		System.out.println("UareUApplet:  " + text);
    	}
    }
}
