/*
 * Records analytics sessions for one app key as text entries in files under the app's files
 * directory, and hands those files to a background uploader. startSession must run first: it picks
 * a fresh UUID, creates the s_ file and writes a session-start record, after which recordEvent
 * appends events to that file. closeSession writes a close record to the c_ file and also saves a
 * closeState entry, which the next buildSessionStart copies into its start record. The enabled and
 * uploadStarted flags are static, so every instance shares them, and they are checked under the
 * class monitor that appendToFile also locks.
 */
package com.pelvalia.localytics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelvalia.player.Edition;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.AppServices;
import com.pelvalia.util.HashHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Manages session management for any given app key
 */
public final class SessionManager {

	/**
	 * Stays null until the first startSession; the pruning step in startSession keeps any file
	 * whose name equals it.
	 */
	private String sessionFileName = null;
	
	private String eventsFileName = null;
	
	/**
	 * A new random UUID on each successful start, used both in the s_/c_ file names and as the su
	 * value of every record.
	 */
	private String  sessionId;
	private Context context;
	private String  appKey;
	/**
	 * Set under the class lock in startSession; recordEvent and closeSession write nothing until
	 * it is true, and later startSession calls return early while it stays true.
	 */
	private boolean sessionStarted = false;
	/**
	 * Shared by all instances and package-visible, so only one SessionUploader runs at a time
	 * across the whole process.
	 */
	static  boolean uploadStarted  = false;
	
	/**
	 * Ends with a slash, so file names are concatenated onto it directly.
	 */
	private String sessionDir;

	/** Whether analytics is enabled, i.e. the user has not opted out. */
    private static boolean enabled = false;
    
    private static int     sessionTimeoutMillis = 15000;
    
    /**
     * One callback per manager, reused for every uploader this instance starts.
     */
    private Runnable uploadCallback = new UploadCallback(this);
    
    /**
     * Create an instance of SessionManager for the given application key.
     */
	public SessionManager(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
		// For appKey "abc" this gives <filesDir>/localytics/abc/, so each app key has its own
		// session directory.
		sessionDir = context.getFilesDir() + "/"
				+ "localytics" + "/"
				+ appKey + "/";
		try {
			File file_opt_out = new File(sessionDir
					+ "opted_out");
			// enabled is static, so the opt-out file of whichever instance was constructed last
			// decides for all instances.
			if (file_opt_out.exists())
				enabled = false;
			else
				enabled = true;
		} catch (Exception e) {
			Log.v("Localytics_Session",
					"Swallowing exception: " + e.getMessage(), e);
		}
	}

	/**
     * Starts a session.
     */
    public void startSession(String rampId) {
        // The check and the set happen under one lock so two threads cannot both pass and start
        // the same session.
        synchronized (SessionManager.class) {
            if (!(enabled))
                return;
            if (sessionStarted)
                return;
            sessionStarted = true;
        }
        try {
            File sess_dir = new File(sessionDir);
            if (sess_dir.exists()) {
                String[] files = sess_dir.list(new SessionFileFilter(this));
                // When the filtered listing has 10 or more entries, every file in the directory is
                // deleted except closeState and a name equal to sessionFileName; on the first
                // start sessionFileName is null, so only closeState survives.
                if (files.length >= 10) {
                    for (String currentFile : sess_dir.list()) {
                        if (!currentFile.equals(sessionFileName)) {
                        	if (!currentFile.equals("closeState"))
                        		new File(sess_dir + "/" + currentFile).delete();
                        }
                    }
                }
            }
            
            sessionId = UUID.randomUUID().toString();
            sessionFileName = "s_"
                    + sessionId;
            eventsFileName = "c_"
            		+ sessionId;
            
            File sess_file = getSessionFile(sessionFileName); 
            // Clearing the flag lets a later call try again when the session file could not be
            // created.
            if (sess_file == null) {
                sessionStarted = false;
                return;
            }
            
            // If the file already has content, the session is already in progress
        	if (sess_file.length() != 0)
        		return;
            
            // The upload is kicked off right after the start record is written, so files left from
            // earlier sessions can be sent.
            appendToFile(sess_file, buildSessionStart(rampId));
            startUpload();
        } catch (Exception ignore) {
        }
    }

    /**
     * Closes a session
     */
    public void closeSession(String rampId) {
        if (!(enabled) || !sessionStarted)
            return;
        try {
            StringBuffer session_close = new StringBuffer();
            // The close record carries only the session id and the current time; the close type
            // goes to closeState instead.
            session_close.append("- et: sc\n");
            session_close.append("  data:\n");
            session_close.append(SessionPayloadFormatter.formatEntry(
                    "su", sessionId, 3));
            session_close.append(SessionPayloadFormatter.formatEntry(
                    "ctc",
                    SessionPayloadFormatter.getCurrentTime(), 3));
            // closeState holds the sct entry already formatted, because buildSessionStart appends
            // its content unchanged into the next start record.
            File file = getSessionFile("closeState");
            overwriteFile(file, SessionPayloadFormatter.formatEntry("sct", rampId, 3));
            File events_file = getSessionFile(eventsFileName);
            // Overwritten rather than appended, so the c_ file holds only the most recent close
            // record for this session.
            overwriteFile(events_file, session_close.toString());
            // Two lines: the session id, then the close time in milliseconds.
            overwriteFile(getSessionFile("last_session_id"), 
            			  sessionId + "\n" + Long.toString(System.currentTimeMillis()));
        } catch(Exception ignore){
        }
    }

    /**
     * Appends one event record to the current s_ file; eventPrefix must end with a newline,
     * because the data header is appended directly after it.
     */
    public void recordEvent(String eventPrefix, String name,
            Map<String, String> attrs, boolean addAppId) {
        if (!(enabled) || !sessionStarted)

            return;
        try {
            StringBuffer eventtext = new StringBuffer();
            eventtext.append(eventPrefix);
            eventtext.append("  data:\n");
            eventtext.append(SessionPayloadFormatter.formatEntry(
                    "au", appKey, 3));
            
            eventtext.append(SessionPayloadFormatter.formatEntry(
                    "su", sessionId, 3));
            
            eventtext.append(SessionPayloadFormatter.formatEntry(
                    "ct",
                    SessionPayloadFormatter.getCurrentTime(), 3));
            
            // A null name leaves the n entry out rather than writing an empty one.
            if (name != null) {
                eventtext.append(SessionPayloadFormatter.formatEntry(
                        "n", name, 3));
            }
            
            if (attrs != null) {
                // With addAppId true, every attribute is written flat at level 3 beside au, su and
                // ct, with no limit; otherwise they go under an attrs: header at level 4 and are
                // capped at 10.
                if (addAppId) {
                	for(String key : attrs.keySet()){
                		 eventtext.append(SessionPayloadFormatter.formatEntry(key, attrs.get(key), 3));
                	}
                } else {
                	eventtext.append("   attrs:\n");
	                int index = 0;
	                Iterator<String> iter = attrs.keySet().iterator();
	                // With 12 attributes only the first 10 in the map's iteration order are
	                // written; for a HashMap that order is not the insertion order.
	                while (iter.hasNext()
	                        && index < 10) {
	                    String key = iter.next();
	                    eventtext
	                            .append(SessionPayloadFormatter.formatEntry(key, attrs.get(key), 4));
	                    index++;
	                }
                }
            }
            appendToFile(getSessionFile(sessionFileName), eventtext.toString());
        } catch (Exception ignore) {
        }
    }

    /**
     * Starts an upload of any completed session files. Note that only one upload may be started
     * at a time. This includes uploads from any instances of SessionManager.
     */
    public void startUpload() {
    	// Don't allow multiple concurrent uploads (this includes possible active uploads from a different thread from a different instance)
    	synchronized (SessionManager.class) {
    		// UploadCallback clears the flag once the upload ends. While it stays true, every call
    		// here returns without uploading.
    		if (uploadStarted) {
    			return;
    		}
    		uploadStarted = true;
    	}
    	
    	try {
    		File sess_dir = new File(sessionDir);
    		// The three prefixes match the s_ and c_ names created in startSession; the uploader
    		// receives the callback so the flag can be cleared when it ends.
    		SessionUploader uploader = new SessionUploader(sess_dir, "s_", "u_", "c_", uploadCallback);
            uploader.start();
        } catch (Exception ignore) {
        }
    }
    
    public String getSessionId(){
    	return sessionId;
    }
    
    private File getSessionFile(String session) {
        return getOrCreateFile(session, sessionDir);
    }

    /**
     * Get or Create a file to store data
     * 
     * @param filename the name of the file
     * @param filePath the directory path the file name is appended to
     * @return the file handle or null if failed
     */
    private File getOrCreateFile(String filename, String filePath) {
        // filePath must already end with a separator, because the name is concatenated onto it.
        File file = new File(filePath + filename);
        if (file.exists()) {
            return file;
        } else {
            // The mkdirs result is ignored; if the directory cannot be made, createNewFile fails
            // and null is returned.
            new File(filePath).mkdirs();
            try {
                // createNewFile returns false when the file appeared after the exists check, and
                // that case also yields null.
                return file.createNewFile() ? file : null;
            } catch (IOException ex) {
                Log.v("Localytics_Session",
                        "Unable to get or create file: " + filename + " in path: " + filePath);
                return null;
            }
        }
    }


    /**
     * Utility function, simply appends data to the specified file.
     * 
     * @param fileHandle file to be appended to
     * @param data the data to write
     */
    private static void appendToFile(File fileHandle, String data) {
        try {
            if (fileHandle != null) {
            	// Locking the class monitor serializes appends from all instances against each
            	// other and against the start and upload flag checks.
            	synchronized(SessionManager.class) {
	                OutputStream stream =
	                        new FileOutputStream(fileHandle, true); // true for append mode
	                // Encoded explicitly as UTF-8, unlike overwriteFile, which uses FileWriter's
	                // platform default charset.
	                stream.write(data.getBytes("UTF8"));
	                stream.close();
            	}
            }
        } catch (IOException ex) {
            Log.v("Localytics_Session",
                    "AppendDataToFile failed with IO Exception: " + ex.getMessage());
        }
    }
    
    private static void overwriteFile(File fileName, String data) {
        try {
            if (fileName != null) {
                // FileWriter without an append flag truncates the file first, so the old content
                // is replaced.
                FileWriter fstream = new FileWriter(fileName);
                fstream.write(data);
                fstream.flush();
                fstream.close();
            }
        } catch (IOException ex) {
            Log.v("Localytics_Session",
                    "Ovewriting file failed with IO Exception: " + ex.getMessage());
        }
    }

    /**
     * Builds the session_start string written when a session is opened
     * @param rampId value recorded as the session start type
     * @return the session start event text
     */
    private String buildSessionStart(String rampId) {
        StringBuffer header_add = new StringBuffer();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        Locale locale = Locale.getDefault();

        header_add.append("- et: se\n");
        header_add.append("  data:\n");
        header_add.append(SessionPayloadFormatter.formatEntry(
                "su", sessionId, 3));
        
        // The username is sent only as a base64 SHA-1 hash, and the uid entry is left out when it
        // is missing or empty.
        String username = AppServices.requireInstance().getPreferences().getString("settings.user.username", null);
        
        if (!TextUtils.isEmpty(username)) {
            header_add.append(SessionPayloadFormatter.formatEntry("uid", HashHelper.base64Sha1(username), 3));
        }

        header_add.append(SessionPayloadFormatter.formatEntry("au", appKey, 3));
        // If the player is the layar app, then it sends the app version as the Layar player version. Otherwise it sends the fixed player version
        header_add.append(SessionPayloadFormatter.formatEntry("av", (PlayerConfig.getInstance().getPlayerType() == Edition.LAYAR ? PlayerConfig.getInstance().getVersionName() : "8.4.2"), 3));
        header_add.append(SessionPayloadFormatter.formatEntry("ct", SessionPayloadFormatter.getCurrentTime(), 3));
        // The offset is in milliseconds for the current instant, so it includes daylight saving:
        // UTC+2 gives 7200000 / 60000 = 120, and UTC-5:30 gives -330.
        header_add.append(SessionPayloadFormatter.formatEntry("ctz", 
                Integer.toString(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000), 3));
        
        header_add.append(SessionPayloadFormatter.formatEntry("aav", 
               "8.4", 3));
        // App name, version and package are added only for the non-LAYAR editions, which report
        // the fixed player version as av.
        if (PlayerConfig.getInstance().getPlayerType() != Edition.LAYAR) {
        	PlayerConfig config = PlayerConfig.getInstance();
        	header_add.append(SessionPayloadFormatter.formatEntry("appn", config.getAppName(), 3));
        	header_add.append(SessionPayloadFormatter.formatEntry("appv", config.getVersionName(), 3));
        	header_add.append(SessionPayloadFormatter.formatEntry("appid", config.getPackageName(), 3));
        }
        
        header_add.append(SessionPayloadFormatter.formatEntry("du",
                        getDeviceId(), 3));
        header_add.append(SessionPayloadFormatter.formatEntry("dma", Build.BRAND, 3));
        header_add.append(SessionPayloadFormatter.formatEntry("dmo", Build.MODEL, 3));
        header_add.append(SessionPayloadFormatter.formatEntry("dp",
                "Android", 3));
        
        header_add.append(SessionPayloadFormatter.formatEntry("dov", Build.VERSION.RELEASE, 3));
        
        header_add.append(SessionPayloadFormatter.formatEntry("dll", 
                locale.getLanguage(), 3));
        header_add.append(SessionPayloadFormatter.formatEntry("dlc", 
                locale.getCountry(), 3));
        header_add.append(SessionPayloadFormatter.formatEntry("dsw", getScreenWidth(), 3));
        header_add.append(SessionPayloadFormatter.formatEntry("dsh", getScreenHeight(), 3));
        header_add.append(SessionPayloadFormatter.formatEntry("dop", 
                tm.getSimOperator(), 3));

        // The country falls back from the SIM to the network and then to the locale; the locale is
        // used only when the value is null, so an empty network country stays empty.
        String simCountry = tm.getSimCountryIso();
        if (simCountry == null || "".equals(simCountry)) {
            simCountry = tm.getNetworkCountryIso();
        }
        
        if (simCountry == null){
            simCountry = locale.getCountry();
        }
        
        // toUpperCase() with no argument uses the default locale's case rules.
        header_add.append(SessionPayloadFormatter.formatEntry("dc", simCountry.toUpperCase(), 3));

        
        header_add.append(SessionPayloadFormatter.formatEntry("sst", rampId, 3));
        
        File file = getSessionFile("closeState");
        String closeBuffer = null;
        // With no saved close state, an empty sct entry is written, so the start record always has
        // an sct field.
        if ( file == null || file.length() == 0) {
            header_add.append(SessionPayloadFormatter.formatEntry("sct", "", 3));
        } else {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file),100);
                char[] buf = new char[100];
                // One read of at most 100 characters; anything longer in closeState is cut off.
                closeBuffer = String.copyValueOf(buf, 0, reader.read(buf));
                reader.close();
                if (!TextUtils.isEmpty(closeBuffer)) {
                }
                
                // Appended unchanged, so the text in closeState must already be a formatted sct
                // entry such as the one closeSession writes.
                header_add.append(closeBuffer);
                
            } catch (IOException e) {
            }
        }
        return header_add.toString();
    }

    public String getDeviceId() {
    	// The formatter's id is preferred; the locally stored UUID is used only when it returns
    	// null.
    	String deviceId = SessionPayloadFormatter.getDeviceId(context);
    	if (deviceId == null) {
    		deviceId = loadDeviceId();
    	}
    	return deviceId;
    }

    /** Gets a unique identifier of the application installation on this device.
     * Note that this method loads and possibly writes to a file.
     */
	private String loadDeviceId() {
		String result = null;
        // Stored in the shared localytics directory, not the per-key sessionDir, so every app key
        // on the device reads the same id.
        File sess_file = getOrCreateFile("device_id", 
        					context.getFilesDir() + "/"+ "localytics" + "/" );
        // An empty file means no id has been stored yet, so a new UUID is written and kept for
        // later calls.
        if (sess_file.length() == 0) {  // file is empty so generate a device id
            result = UUID.randomUUID().toString();
            appendToFile(sess_file, result);
            
        } else {

            try {
                char[] buf = new char[100];
                BufferedReader reader = new BufferedReader(new FileReader(sess_file),100);
                // At most 100 characters are read in one call; a read failure is logged and null
                // is returned.
                result = String.copyValueOf(buf, 0, reader.read(buf)); 
                reader.close();
            } catch (FileNotFoundException ex) {
                Log.v("Localytics_Session", "GetLocalDeviceID failed with FNF: " + ex.getMessage());
            } catch (IOException ex) {
                Log.v("Localytics_Session",
                        "GetLocalDeviceId Failed with IO Exception: " + ex.getMessage());
            }
        }
		return result;
	}
	
    /**
     * Get the screen width
     * 
     * @return the screen width in string format
     */
    private String getScreenWidth() {
        // Raw pixels from the current display metrics, so the value can change with the screen
        // orientation.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return Integer.toString(width);
    }

    /**
     * Get the screen height
     * 
     * @return the screen height in string format
     */
    private String getScreenHeight() {
        return Integer.toString(context.getResources().getDisplayMetrics().heightPixels);
    }
}
