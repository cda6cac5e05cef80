/*
 * Wraps a Z39.50 session from the OCLC toolkit so that a caller can connect, run a query, fetch
 * hits as marc4j Records or MARC strings, and then disconnect. One Z39session and its BerConnect
 * are shared by every method. Any failed exchange resets the session and nulls the connection, and
 * search tries reInit before its next request. search names each result set with an incrementing
 * counter, and getResultArrayList presents from the set named by the current counter value.
 * Records should therefore be fetched before the next search. Large fetches are split into present
 * requests of at most MaxRequestRecord records.
 */
package com.lm.common.z39;

import ORG.oclc.ber.BerConnect;
import ORG.oclc.ber.BerString;
import ORG.oclc.ber.DataDir;
import ORG.oclc.z39.AccessControl;
import ORG.oclc.z39.Diagnostic1;
import ORG.oclc.z39.TermComponentPostings;
import ORG.oclc.z39.Z39session;
import ORG.oclc.z39.oclcAccessControl1;

import com.lm.common.recordmanager.MarcTagDb;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.marc4j.MarcException;
import org.marc4j.MarcStreamReader;
import org.marc4j.MarcStreamWriter;
import org.marc4j.marc.Record;

/**
 * This class mainly implements Z39.50 client by using various classes from OCLC Z39.50 toolkit and
 * adding more convenient methods
 *
 */
public class Z3950Client
{
	private boolean MustUseDefault = false;                  //force resultsetNames to default in future searches
	private BerConnect connection = null;
	private String DatabaseName = "default";
	private String ElementSetName = "F"; //Full
	private String additionalOID = null;
	/**
	 * When non-null, its first gservLength bytes are copied to the start of every outgoing
	 * request's record buffer. Each Request call reserves gservLength bytes for this.
	 */
	private byte[] gservResource ;
	private int gservLength = 0;
	private int MaxRequestRecord = 50;  // no standard how many record can be request by present.
	
	private String preferredRecordSyntax = "1.2.840.10003.5.10"; //USMARC
	/**
	 * Read only by doAccessControl, which prompts on the console for credentials.
	 */
	private BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
	private BerString req;
	private Z39session client;  
	/**
	 * With SmallSetUpperBound 0, LargeSetLowerBound 1 and MediumSetPresentNumber 0, Z39.50
	 * piggybacking returns no records with a search. Records come only from the separate present
	 * in getResultArrayList.
	 */
	private int SmallSetUpperBound = 0;  
	private int LargeSetLowerBound = 1;  
	private int MediumSetPresentNumber = 0;
	private int query_type = 1;  // RPN
	private String encoding;

	/**
	 * Holds the name of the latest result set. It is incremented before each search is attempted,
	 * so the third call to search uses "3", even if that search is never sent.
	 */
	private int num_searches = 0;
	private DataDir oclc7 = null;
	private String rankQuery=null;
	private String rankOID=null;

	/**
	 * Constructor
	 * 
	 * @param	ip	= ip address
	 * @param	port	= port
	 * @param	db	= database name
	 * @param	codeEncoding	= character encoding code
	 */
	public Z3950Client(String ip, int port, String db, char codeEncoding)
	{
		this.client =  new Z39session();
				
		client.host = ip.trim();
		client.port = port;
		DatabaseName = db;	
		// An unrecognized code maps to TIS-620, and only 'u' turns on the session's utf8Encode
		// flag.
		encoding = getFullEncoding(codeEncoding);
		client.utf8Encode = encoding.equals("UTF-8");
		client.encoding = encoding;
		
	}
	
	/**
	 * Main method for Z3950Client 
	 */
	public static void main(String[] args)
	{
		
		try
		{
			// Demonstration run: it connects, searches, fetches every hit one present at a time
			// using 1-based indexes, and disconnects before parsing.
			Z3950Client zClient = new Z3950Client("z3950.loc.gov", 7090, "voyager", 'u');
			zClient.connect();
			System.out.println(zClient.isConnected());

			if (zClient.isConnected())
			{
				zClient.setPreferredRecordSyntax("1.2.840.10003.5.10");
				zClient.search("9780545010221/u=7");

				System.out.println(zClient.getResultCount());
				Vector temp = new Vector();
				int i;
				for(i=1; i<=zClient.getResultCount(); i++)
				{
					temp.addElement(zClient.getResult(i));
				}
				for (i=0; i<temp.size(); i++)
				{
					System.out.println(temp.elementAt(i));
				}
				System.out.println(temp.size());

						
				zClient.disconnect();
				
				for(int j=0; j<temp.size(); j++)
				{
					// getResult writes each record as UTF-8 text, so the bytes are reparsed as
					// UTF-8 here, whatever encoding the server used.
					MarcStreamReader mStrReader = new MarcStreamReader(new ByteArrayInputStream(temp.get(j).toString().getBytes("UTF-8")), "UTF-8");
					Record m4jRecord = mStrReader.next();		
					
					System.out.println("index j : "+j);
					
					// The + "" turns a null return into the text "null" rather than a null
					// reference.
					String title = MarcTagDb.getDataFromTagAndSubfields(m4jRecord, "245", "abc") + "";
					String author = MarcTagDb.getDataFromTagAndSubfields(m4jRecord, "100", "a") + "";
					String imprint = MarcTagDb.getDataFromTagAndSubfields(m4jRecord, "260", "c") + "";
					
					
					System.out.println("title : "+title);
					System.out.println("author: "+author);
					System.out.println("imprint: "+imprint);
				
				}
			}
			System.out.println("end.");
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Connects to the host/port specified in the constructor
	 */
	public void connect()
	{
		try
		{
			// If initClient leaves the session holding a connection, that connection is reused.
			// Otherwise a BerConnect is opened directly and attached to the session before init is
			// redone.
			client.initClient(client.host, client.port);

			if (client.connection != null)
			{
				connection = client.connection;
				return;
			}
				
			connection = new BerConnect(client.host, client.port);
			if (connection != null)
			{
				Logger.getLogger(getClass()).debug("Talking to port "+client.port+" of host '"+client.host+"'");
				client.connection = connection;
				client.init.reInit();
			}
			
		}
		catch(EOFException ex)
		{
			// After a failed connect, connection is null, and later search calls go through reInit
			// instead.
			client.reset();
			connection = null;
			ex.printStackTrace();
		}
		catch(Diagnostic1 e)
		{                                                                 
			e.printStackTrace();
		}
		catch(ConnectException ex)
		{
			System.out.println("Error : Can't Connect to "+client.host+":"+client.port+".");
			System.out.println("        "+ex.getMessage());
			connection = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			connection = null;
		}
	}

	//Disconnects from z3950 server.
	public void disconnect()
	{
		try
		{
			// Builds the close request. The finally block resets the session whether or not the
			// request was sent, so the client must connect again before reuse.
			req = client.close.Request(0, 0, gservLength, gservLength);
			if (req != null && gservResource != null)
			{
				System.arraycopy(gservResource, 0, req.record(), 0, gservLength);
			}
			if (req != null && connection != null)
			{
				connection.doRequest(req, client.host, client.port);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			client.reset();
		}
	}

	//Searches the currently connected host using the supplied 
	//query. Be sure to connect first.
	public boolean search(String query) throws FileNotFoundException, IOException, EOFException
	{
		// Incremented before the connection check, so a search that fails to reconnect still uses
		// up a name. getResultArrayList then presents from a set the server never created.
		String search_name = new String(String.valueOf(++num_searches));      

		if (!client.isConnected())
		{
			if (!reInit())
			{
				// Returns true on this path too. In fact search returns true on every path, so
				// callers must check getResultCount or isConnected instead of the return value.
				return true;
			}
		}
		
		Logger.getLogger(getClass()).debug("query = "+query);
					
		if (query != null)
		{     		
			String esn = null;

			// esn stays null unless MediumSetPresentNumber is positive. In that case it is the
			// configured element set, with "F" swapped for "b" so that piggybacked records are
			// brief.
			if (MediumSetPresentNumber > 0)
			{
				if (!ElementSetName.equals("F"))
				{
					esn = ElementSetName;
				}
				else
				{
					esn = "b"; //Brief
				}
			}		
											 
				req =  client.search.Request(0, SmallSetUpperBound, LargeSetLowerBound, MediumSetPresentNumber, 
									 1,
									 MustUseDefault?"default":search_name, 
									 DatabaseName, esn, esn, 
									 preferredRecordSyntax,
									 query, query_type, additionalOID, null, oclc7, 
									 "1.2.840.10003.10.1000.17.7", rankQuery, rankOID,
									 gservLength,
									 gservLength);

			if (req != null)
			{ 				
			
				if (gservResource != null)
				{
					System.arraycopy(gservResource, 0, req.record(), 0, gservLength);
				}
				try
				{   
					// An AccessControl challenge is answered on the console. Execution then goes
					// on to read client.search, which holds whatever the interrupted Response left
					// there.
					client.search.Response(connection.doRequest(req, client.host, client.port));
				}
				catch(AccessControl aa)
				{
					System.out.println("AccessControl received on Search :-(");
					System.out.println(aa);
					doAccessControl(aa); //call Access Control
				}
				catch(EOFException e)
				{
					client.reset();
					connection = null;
					System.out.println("Search Failed! :-(Exception found from server: "+e);
					e.printStackTrace();
					return true; 
				}
				catch(Exception e)
				{
					connection = null;
					client.reset();
					System.out.println("Search Failed! :-(Exception found from server: "+e);
					e.printStackTrace();
					return true; 
				}

				// Only when a type-101 query is rejected with error 107: query_type is switched to
				// 1 for later calls, but this query is not resent.
				if(client.search.searchStatus == 0 && client.search.errorCode == 107 && query_type == 101) 
				{
					System.out.println("Query Type101 not support by server.  Degrading to Type1 and retrying. ");
					System.out.println("All future queries will be of Type1.");
					query_type = 1;
					return true; 
				}

				Logger.getLogger(getClass()).debug(client.search.resultCount+" records found");     

				// Here a non-zero searchStatus counts as success. Present status is reported only
				// for records that came back with the search.
				if (client.search.searchStatus != 0)
				{
					Logger.getLogger(getClass()).debug("Search Successful! :-)");
														 
					if (client.search.Present.presentStatus != 0)
					{
						System.out.println("Present failed!");
						System.out.println("error code="+client.search.Present.errorCode+",message="+client.search.Present.errorMsg);
					}
				}
				else
				{
					System.out.println("Search Failed! :-(errorCode="+client.search.errorCode+", message='"+client.search.errorMsg+"'");  
					if (client.search.errorCode == 22)
					{
						System.out.println("Must use ResultSetName of \"default\"");  
						MustUseDefault = true;
					}       
				}    

				if (client.search.componentResults != null)
				{
					 for(int i = 0; i < client.search.componentResults.length; i++)
					 {
						  System.out.println("componentResults["+i+"]:\n"+client.search.componentResults[i]);
					 }
				}

				if (client.search.oclc7 != null)
				{
					System.out.println(client.search.oclc7);
					System.out.println(oclc7);  
				}

				if (client.search.oclc8 != null)
				{
					TermComponentPostings cp[] = client.search.oclc8.components();
					if (cp != null) 
					{
						System.out.println("Ranking Components: ");
						for(int i = 0; i < cp.length; i++)
						{
							System.out.println("    "+cp[i]);
						}
					}
				}

				if (client.search.dbResults != null)
				{
					for(int i = 0; i < client.search.dbResults.length; i++)
					{
						System.out.println("dbResults["+i+"] "+client.search.dbResults[i]);
					}
				}          
			} 
			else
			{
				Logger.getLogger(getClass()).debug("error parsing query -- nothing to process");
			}
		}         
		return true; 
	}     

	public boolean isConnected()
	{
		return client.isConnected();
	}

	//returns the number of results for the current search
	public int getResultCount()
	{   
		return client.search.resultCount;    
	}      

	//returns the number of records returned by the last present
	public int getNumberOfRecordsReturn()
	{
		return client.present.numberOfRecordsReturned;
	}
	
	public String getPreferredRecordSyntax() 
	{
		return preferredRecordSyntax;
	}

	/**
	 * @param	index		= index of result in resultset    
	 * @return			A String of result which is marc format
	 */
	public String getResult(int index) 
	{
		ArrayList record = getResultArrayList(index, 1);

		if (record.size() == 0)
		{
			return "";
		}

		Record m4jRecord = (Record) record.get(0);

		ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
		MarcStreamWriter mStrWriter = new MarcStreamWriter( bOutStream , "UTF-8");

		mStrWriter.write(m4jRecord);

		String returnStr = "";
		try
		{
			returnStr =  bOutStream.toString("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{

		}
		
		return returnStr;	

	}	
	
	/**
	 * @param	index		= index of result in resultset    
	 * @param	number		= How many records to return    
	 * @return			An ArrayList of Marc4j Record instance
	 */
	public ArrayList getResultArrayList(int index, int number) 
	{ 
	    // whichrec and nRecs keep the caller's values. The request below asks for nRecs, even
	    // after number is trimmed further down.
	    int whichrec = index;  //Hit where?  Call it with one(1) to start
	    int nRecs = number;
	    
	    // Requests larger than MaxRequestRecord are split into recursive calls. Example: index 1,
	    // number 120, 200 hits gives (1,50), (51,50), (101,20). If there are fewer hits than
	    // number, number is first capped at the hit count: with 80 hits, it gives (1,50), (51,30).
	    if (number > MaxRequestRecord)
	    {
	    	if (getResultCount() < number)
	    	{
	    		number = getResultCount();	    		
	    	}
	    	
	    	ArrayList record = new ArrayList();
	    	
	    	for (int i=0; i< number ; i+= MaxRequestRecord)
	    	{
	    		record.addAll(getResultArrayList((i+index), ((i+MaxRequestRecord) > number) ? (number-i) : MaxRequestRecord ));
  	  		}
	    	
	    	return record;
	    }
	    		
	    // Presents from the set of the most recent search, so this must come after search and
	    // before the next one.
	    String resultSetName = Integer.toString(num_searches);

	    req = client.present.Request(0, MustUseDefault?"default":resultSetName, 
	                        whichrec, 
	                        nRecs, 
	                        ElementSetName,
				preferredRecordSyntax,
	                        gservLength,
	                        gservLength);
				             
	    // Every failure path returns a new empty list, never null. Callers cannot tell an error
	    // from zero hits.
	    if(req == null) 
	    {
		return new ArrayList();
	    }

	    if(gservResource != null)
	    {
		 System.arraycopy(gservResource,0,req.record(),0,gservLength);
	    }

	    try 
	    {
		 client.present.Response(connection.doRequest(req, client.host, client.port));
	    } 
	    catch(EOFException e) 
	    {
			client.reset();
	      connection = null;
	      System.out.println("Present Failed! :-(Exception found from server: "+e);
	      e.printStackTrace();
	      return new ArrayList();
	    } 
	    catch(Exception e) 
	    {
			client.reset();
	      connection = null;
	      System.out.println("Present Failed! :-(Exception found from server: "+e);
	      return new ArrayList();
	    }

		Logger.getLogger(getClass()).debug(client.present.numberOfRecordsReturned + " records returned");
		
	    // presentStatus is only logged. What decides whether records are returned is the errorCode
	    // check below.
	    switch(client.present.presentStatus)
	    {
				case 0:
					Logger.getLogger(getClass()).debug("Present successful");
					break;
				case 1:
				case 2:
				case 3:
					Logger.getLogger(getClass()).debug("Partial results returned");
					break; 
				case 5:
					Logger.getLogger(getClass()).debug("Present failed");
	      			break;
		}

		if(client.present.errorCode != 0)
		{
			System.out.println("errorCode="+client.present.errorCode+", message='"+client.present.errorMsg+"'");
			return new ArrayList();
		}
			
		// With zero hits, no records are parsed even if the server returned some.
		if(client.search.resultCount != 0)
		{
			// Trims number to the hits left from index. Example: 10 hits, index 9, number 5 gives
			// number 10 - 9 + 1 = 2.
			if(index+number > client.search.resultCount)
			{
				number = client.search.resultCount - index + 1;
			}
	    		ArrayList recordList = new ArrayList();
					
			// Bounded by both the trimmed number and the records actually returned. Each returned
			// buffer is parsed with the session encoding, and every record in it is added.
			for(int i = 0; i < number && i < client.present.numberOfRecordsReturned; i++)
			{
				MarcStreamReader mStrReader = new MarcStreamReader(new ByteArrayInputStream(client.present.records[i].record()), encoding);
	
				while (mStrReader.hasNext())
				{
					try
					{
						Record m4jRecord = mStrReader.next();
						recordList.add(m4jRecord);	
					} 
					catch (MarcException me)
					{
						System.out.println("MarcStreamReader error: " + me.getMessage());
						me.printStackTrace();
					}
	    		}
			}

			return recordList;
		}
		else
	    {
			return new ArrayList();
	    }
	}

	// Set DatabaseName type
	public void setDatabaseName(String name) 
	{
		DatabaseName = name;
	}

	// Set Query type
	public void setQueryType(int type) 
	{   
		query_type = type;
	}
	
	/**
	 * @param	syntax		= Preferred Record Syntax / usmarc    
	 */
	public void setPreferredRecordSyntax(String syntax)
	{
		preferredRecordSyntax = syntax;
	}

	private boolean doAccessControl(AccessControl a)
	{
		String autho = null;
		String password = null;      
		String done = "N";
		
		// Only type 1 challenges get a response. Any other type returns true with nothing sent.
		if (a.type() == 1)
		{
			oclcAccessControl1 oac = (oclcAccessControl1) a.additionalInfo();
			do
			{
				// Each named resource gets its own prompt for an authorization and a password. If
				// a read fails, the value from the previous read is kept, and on the first pass
				// that value is null.
				for (int j = 0; j < oac.resourceName.length; ++j)
				{
					System.out.println("Enter "+oac.resourceName[j]+" database Autho: ");
					try
					{
						autho = stdin.readLine();
					} 
					catch (IOException io1) 
					{
						System.out.println("eof");
					}  		
					System.out.println("Enter "+oac.resourceName[j]+" database Password: ");
					try
					{ 
						password = stdin.readLine();
					} 
					catch (IOException io2)
					{
						System.out.println("eof");
					}
					oac.addResource(oac.resourceName[j], autho, password);    
				}
				System.out.println(a);
				System.out.println("Is this correct(Y/N)?");
				//	  TODO:  This loop never ends unless the user gets it right.
				try
				{
					done = stdin.readLine();
					done = done.toUpperCase();
				}
				catch(IOException io3)
				{
					System.out.println("eof");
				}
			}          //close do
			while (done.charAt(0) != 'Y');
			
			// Sends the collected credentials. A further challenge in reply is handled by a
			// recursive call to this method.
			BerString req = client.accessControl.Response(0, a, 
									gservLength,
									gservLength);

			if (req == null)
			{
				System.out.println("Could not create AccessControl Response");
				// Returns true on every path, so the result carries no information about success.
				return true;
			}
			if (gservResource != null)
			{    
			   System.arraycopy(gservResource, 0, req.record(), 0, gservLength);
			}
			try
			{
				client.accessControl.Response(connection.doRequest(req, client.host, client.port));
			} 
			catch (AccessControl aa)
			{
				System.out.println("AccessControl received on Command :-(");
				System.out.println(aa);
				doAccessControl(aa);
				return true;
			} 
			catch (EOFException e) 
			{
				client.reset();
				connection = null;
				System.out.println("AccessControl Failed! :-(Exception found from server: "+e);
				e.printStackTrace();
				return true;
			} 
			catch (Exception e) 
			{
				connection = null;
				client.reset();
				System.out.println("AccessControl Failed! :-(Exception found from server: "+e);
				e.printStackTrace();
				return true;
			}      
		}

		return true;
	} 

	/**
	 * The one-letter code chooses a Java charset name. Any unlisted letter falls to the default,
	 * TIS-620, the same as 't'.
	 */
	public String getFullEncoding(char charEncodingCode)
	{
		String output = "";
		
		switch(charEncodingCode)
		{
			case 'u' :
				output = "UTF-8";
				break;
			case 'l' :
				output = "ISO-8859-1";
				break;
			case 't' :
				output = "TIS-620";
				break;
			case 'c' :
				output = "UTF-16";
				break;
			case 'w' :
				output = "MS874";
				break;
			default :
				output = "TIS-620";
				break;
		}
		
		return output;
	}

	private boolean reInit()
	{
		try
		{
			// Redoes the session's init and takes over its connection. It returns false, after
			// resetting the session, when no connection results or init throws.
			Logger.getLogger(getClass()).debug("Attempt Re-Init to client");
		
			client.init.reInit();
			connection = client.connection;
			//Not connected properly
			if (client.connection == null)
			{
				client.reset();
				System.out.println("Couldn't connect: ");
				return false;
			}
		}
		catch(Diagnostic1 d)
		{
			client.reset();
			System.out.println("Couldn't connect: "+d);
			return false;
		}
		catch(Exception e)
		{
			client.reset();
			System.out.println("Couldn't connect: "+e);
			return false;
		}
		return true;
	}
}
