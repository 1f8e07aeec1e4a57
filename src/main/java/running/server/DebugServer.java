/*
 * Runs a debug listener on a configured port: a background loop starts a DebugThread with the
 * shared TestSyncServer whenever the accepting flag is set, and acceptClient clears that flag
 * while it blocks on the server socket. Accepted connections are registered by key in a map
 * guarded by the class lock. All state is static and set up once by the static initializer, so
 * every DebugServer instance shares one socket and one map.
 */
package running.server;

import common.ConfigurationManager;
import common.LogWriter;
import common.LogWriter.MSG_TYPE;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import running.common.DebugInfo;
import running.common.DebugThread;
import running.exception.RunningServerSysException;

public class DebugServer
{
	private static ServerSocket serverSocket	= null;
	private static TestSyncServer	syncServer	= null;
	private static volatile boolean accepting					= true;
	private static Map<String, DebugInfo> debugSockets		= null;
  private static int socketTimeout = 0;
  
  static {
    String tmpDebugPort = null;
    String tmpDebugTimeout = null;
    
		// Missing settings fall back to port 13000 and a 600000 ms read timeout. A non-numeric
		// port skips everything after the failed parse, leaving the socket, sync server and map
		// null; a non-numeric timeout is parsed last, so the socket and map exist but
		// socketTimeout stays 0, which setSoTimeout treats as no timeout.
		try
		{
			tmpDebugPort		= ConfigurationManager.get("DEBUG_PORT");
      tmpDebugTimeout = ConfigurationManager.get("DEBUG_TIMEOUT");
      
			if (tmpDebugPort == null || tmpDebugPort.trim().length() == 0)
      {
				LogWriter.WriteRLog("DebugServer", "DEBUG_PORT environment variable is not set in the BizActor.config file.", MSG_TYPE.ERROR);
        
        tmpDebugPort = "13000";
      }
      
      if (tmpDebugTimeout == null || tmpDebugTimeout.trim().length() == 0)
      {
        LogWriter.WriteRLog("DebugServer", "DEBUG_TIMEOUT environment variable is not set in the BizActor.config file.", MSG_TYPE.ERROR);
        
        tmpDebugTimeout = "600000";
      }

			serverSocket		= new ServerSocket(Integer.parseInt(tmpDebugPort));
      
			System.out.println("Debug Server Started with port : " + tmpDebugPort);
			
			syncServer			= new TestSyncServer();
			debugSockets		= new HashMap<String, DebugInfo>();
      socketTimeout   = Integer.parseInt(tmpDebugTimeout);
		}
    catch (NumberFormatException e)
    {
      LogWriter.WriteRLog("DebugServer", "DEBUG INFORMATION is invalid. [DEBUG_PORT = " + tmpDebugPort + ", DEBUG_TIMEOUT = " + tmpDebugTimeout + "]", MSG_TYPE.ERROR);
      
    }
		catch (Exception e)
		{ 
			LogWriter.WriteRLog("DebugServer", e.getMessage(), MSG_TYPE.ERROR, e);
		}
	}
	
	
	public void startListen()
	{
		new Thread()
		{
			public void run()
			{
				// Polls every 200 ms and never exits; an interrupt is only printed, so the loop
				// keeps running.
				while (true)
				{
					try
					{
						if (accepting)
						{
							new DebugThread(syncServer).start();
						}
						
						Thread.sleep(200);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	public static Socket acceptClient() throws Exception
	{
		Socket socket = null;

		try
		{
			// Clearing the flag before blocking stops the listener loop from starting more
			// DebugThreads until this accept returns or fails.
			accepting = false;

			socket = serverSocket.accept();

			accepting = true;
      
      socket.setSoTimeout(socketTimeout);

			return socket;
		}
		catch(IOException e)
		{
			// On failure the registered sockets are logged and the flag is restored so listening
			// resumes before the error is rethrown.
			printSocketList();

			accepting = true;

			throw new RunningServerSysException("Failed to accept Socket Client");
		}
	}

	/**
	 * The map is a plain HashMap, so add, remove, get and print all synchronize on the class;
	 * adding an existing key replaces its entry.
	 */
	public static synchronized void addDebugSocket(String strKey, DebugInfo stDbgInfo) throws Exception
	{
		debugSockets.put(strKey, stDbgInfo);
	}

	public static synchronized void removeDebugSocket(String strKey) throws Exception
	{
		debugSockets.remove(strKey);
	}
	
	public static synchronized DebugInfo getDebugSocket(String strKey) throws Exception
	{
		// An unknown key is raised as an error rather than returned as null.
		if (!debugSockets.containsKey(strKey))
		{
			throw new RunningServerSysException("Failed to find debug socket info : " + strKey);
		}
		
		return debugSockets.get(strKey);
	}
	
	
	public static synchronized void printSocketList()
	{
		DebugInfo stDbgInfo = null;
		
		LogWriter.WriteRLog("DebugServer", "============================= Socket List ================================", MSG_TYPE.INFORMATION);
		
		for (String key : debugSockets.keySet())
		{
			stDbgInfo = debugSockets.get(key);
			
			LogWriter.WriteRLog("DebugServer", "Key = " + key + "\tSocket = " + stDbgInfo.getSocket(), MSG_TYPE.INFORMATION);
		}
		
		LogWriter.WriteRLog("DebugServer", "==========================================================================", MSG_TYPE.INFORMATION);
	}
}
