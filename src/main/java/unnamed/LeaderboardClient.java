/*
 * Talks to a leaderboard web service over HTTP and keeps the results in fields that the game
 * reads. fetchMidn reads an identifier from the URL in the MIDNURL property and stores it in the
 * static playerMidn. fetchScores and submitScore both put that stored value into their query
 * strings. fetchScores reads the whole reply, and parseResponse splits it into '#'-separated rows
 * that become name and score pairs in scoreEntries. submitScore sends a name and score and turns
 * the reply into statusMessage. The connection and responseStream fields are reused by every call,
 * and statusMessage is static, so all instances see the latest outcome.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import main.GameMIDlet;

public class LeaderboardClient
{
	String action=	null;
	String debugStatus;
	public String[] parsedRows=	null;
	public String[] extraRows=	null;
	InputStream responseStream=	null;
	HttpConnection connection=	null;
	String result=	null;

	static public String statusMessage="";
	static public String playerMidn;
	/** the submit's own message, kept for the board that the fetch after it shows */
	static public String submitResult="";

	static public String phoneNumber=	"910000000000";


	GameContext owner;

	public 	int entryCount;
	public  ScoreEntry[] scoreEntries;

	public LeaderboardClient(GameContext owner)
	{
		this.owner=		owner;

		// Every slot is filled up front so that fetchScores can assign a name and score without
		// checking for null.
		scoreEntries=	new ScoreEntry[ScoreBoard.maxEntries];
		for (byte i=0; i<ScoreBoard.maxEntries; i++)  scoreEntries[i]= new ScoreEntry();
	}


	public void fetchMidn()
	{
		String midnUrl= "";

		midnUrl= GameMIDlet.instance.getProperty("MIDNURL");

		try
		{
			connection = (HttpConnection)Connector.open((midnUrl.startsWith("http://") || midnUrl.startsWith("https://"))? midnUrl : "http://"+midnUrl, 3);
			debugStatus= "conn created";
		}
		catch(Exception e)
		{
			statusMessage= "Connection Error.";
			return;
		}
		try
		{
			int i;
			byte ch;
			byte[] bytes;

			// The status code is not checked here, so the body is read whatever the status.
			connection.getResponseCode();
			responseStream = connection.openStream();
			bytes= new byte[128];

			//	read the response into a line(s)
			i=0; ch= (byte)responseStream.read(); bytes[0]= ch;
			while(ch != -1)
			{
				// The buffer doubles when full; for example, the 129th byte grows it from 128 to
				// 256.
				if(i == bytes.length)  bytes= java.util.Arrays.copyOf(bytes, i*2);
				bytes[i]= ch;
				ch= (byte)responseStream.read();
				debugStatus += ch;
				i++;
			}
			responseStream.close();
			connection.close();
			String respWithMidn = (new String(bytes, 0, i));
			if(respWithMidn.equals(""))
			{
				playerMidn =	"";
				return;
			}

			if(!respWithMidn.equals("") && respWithMidn.length()>0)
				{
					playerMidn =	respWithMidn;
					// Keeps the trimmed text after the first space, so "ID 12345 " gives "12345".
					// With no space, indexOf gives -1 and the whole reply is kept.
					playerMidn =	respWithMidn.substring(respWithMidn.indexOf(' ')+1, respWithMidn.length()).trim();
				}

		}
		catch (IOException e)
		{
			statusMessage= "Connection Error.";
			return;
		}
		catch(Exception e)
		{
			statusMessage= "Connection Error.";
			return;
		}
	}

	public void fetchScores()
	{
		action=			"ScoreBoard";

		String midn=	new String();
		String gameid=	new String();

		debugStatus= "getting midn n gameid";
		midn=		GameMIDlet.instance.getProperty("midn");
		gameid=		GameMIDlet.instance.getProperty("gameid");
		debugStatus= "midn n gameid set";

		//send the request
		String hostURL=	new String();
		hostURL=GameMIDlet.instance.getProperty("LEADERBOARD-URL");
		// Sends the static playerMidn stored by fetchMidn, not the midn property read above.
		String getURL=	hostURL+"?ac="+ action +"&midn="+ playerMidn +"&gameid="+ gameid;
System.out.println("url..."+getURL);
		try
		{
			//establish a connection
			connection = (HttpConnection)Connector.open((getURL.startsWith("http://") || getURL.startsWith("https://"))? getURL : "http://"+getURL, 3);

			debugStatus= "conn created";
		}
		catch(Exception e)
		{
			statusMessage= "Connection Error.";
			return;
		}

		try
		{
			// On cancel, the connection is closed and nulled, so the read below is skipped and
			// statusMessage and result keep their earlier values.
			if(GameContext.connectionCancelled)
			{
System.out.println("StateCommonData.backConnection connForFetch"+GameContext.connectionCancelled);
				if(connection != null)
				{
					connection.close();
					connection=null;
				}
			}

			if(connection != null)
			{
				int i;
				byte ch;
				byte[] bytes;

				// The status is published in GameContext.responseCode for code outside this class.
				GameContext.responseCode= connection.getResponseCode();
				responseStream = connection.openStream();
				bytes= new byte[256];

				//	read the response into a line(s)
				i=0; ch= (byte)responseStream.read(); bytes[0]= ch;
				while(ch != -1)
				{
					if(i == bytes.length)  bytes= java.util.Arrays.copyOf(bytes, i*2);
					bytes[i]= ch;
					ch= (byte)responseStream.read();
					debugStatus += ch;
					i++;
				}
				responseStream.close();
				connection.close();
				String responseText=new String(bytes, 0, i);
				statusMessage="";
				// A parse failure becomes "Connection Error."; in every case result mirrors
				// statusMessage, and only "YES" lets the rows fill the entries below.
				try{statusMessage= parseResponse(responseText);}
				catch(Exception eX){statusMessage= "Connection Error.";}
				finally{	result =		statusMessage;}
			}
		}
		catch (IOException e)
		{
			statusMessage= "Connection Error.";
		}
		catch(Exception e)
		{
			statusMessage= "Connection Error.";
		}
		// if the rows have been parsed then set our scoreEntries
		if(parsedRows != null)
			if(result.toString().equals("YES"))
				{
					int bound = parsedRows.length;
					// At most maxEntries rows are copied, and the copy stops at the first null
					// row, so later entries keep their old values.
					if(  bound >= ScoreBoard.maxEntries  )  bound = ScoreBoard.maxEntries;
					for(int k=0; k<bound; k++)
					{
						if(parsedRows[k] == null)  return;

						String rowStr = parsedRows[k];
						// A row such as "Ann, 120" gives the name "Ann" and the score 120. A row
						// with no comma throws from substring, and that exception leaves the
						// method.
						scoreEntries[k].name = rowStr.substring(0, rowStr.indexOf(",")).trim();
						scoreEntries[k].score = Integer.parseInt(rowStr.substring(rowStr.indexOf(",")+1, rowStr.length()).trim());
					}
				}
	}

	public void submitScore(String playerName, String score)
	{
		action=			"SubmitScore";

		String midn=	new String();
		String gameid=	new String();

		midn=		playerMidn;
		gameid=		GameMIDlet.instance.getProperty("gameid");
		//send the request
		String hostURL=	new String();
		hostURL=GameMIDlet.instance.getProperty("LEADERBOARD-URL");
		// The player name is URL-encoded as UTF-8, while the score is inserted as given.
		String getURL=	hostURL+"?ac="+ action +"&midn="+ midn +"&gameid="+ gameid +"&name="+ java.net.URLEncoder.encode(playerName, java.nio.charset.StandardCharsets.UTF_8) +"&score="+ score;

		try
		{
			//establish a connection
			connection = (HttpConnection)Connector.open((getURL.startsWith("http://") || getURL.startsWith("https://"))? getURL : "http://"+getURL, 3);

			System.out.println("httpConnect done "+connection);
		}
		catch(Exception e)
		{
			debugStatus = e.getMessage();
System.out.println(e);
e.printStackTrace();
			return;
		}
		try
		{
System.out.println("conn.getResponseCode() "+connection.getResponseMessage());
			// Only a 200 reply has its body read; any other status sets the failure message.
			if(connection.getResponseCode() == 200)
			{

				responseStream = connection.openStream();
				int i, ch, bufferLen;
				byte[] bytes;
				bufferLen=128;
				bytes= new byte[bufferLen];
				// Reads at most 128 bytes. A read may return fewer, so i advances by the count,
				// and -1 breaks out before i changes.
				for(i=0; i<bufferLen; i+=ch)
					if((ch=responseStream.read(bytes, i, bufferLen-i)) < 0) break;
				responseStream.close();
				// Any reply that lacks "NO" is taken as a place in the top ten.
				if( (new String(bytes, 0, i)).indexOf("NO") ==-1)
				{
					statusMessage= "You are among the top 10 Scoreres.";
				}
				else statusMessage= "You are not among the top 10 Scoreres.";
			}
			else
			{
				debugStatus= "Response Not ok";
				statusMessage= "Connection failed, Please try again later.";
			}
			connection.close();
		}
		catch (IOException e)
		{
			statusMessage= "Connection failed. Please try again later.";
		}
		finally
		{
			// The stream and connection are closed again and set to null, so the next call starts
			// with empty fields. A close error is either recorded in debugStatus or ignored.
			try
			{
				if (responseStream != null)
				{
					responseStream.close();
					responseStream=	null;
				}
			}
			catch (IOException iox2)
			{
				debugStatus = iox2.getMessage();
			}

			try
			{
				if (connection != null)
				{
					connection.close();
					connection=	null;
				}
			}
			catch(IOException iox3)
			{
			}
		}
	}

	/**
	 * Returns "YES" for any non-empty input and "NO" for empty input. Rows are the text between
	 * '#' marks. For "X#a,1#b,2#", startIndex starts at 2, the rows are "a,1" (up to index 5) and
	 * "b,2" (up to 9), and then no '#' follows index 10, so entryCount is 2. Text after the last
	 * '#' is not stored.
	 */
	public String parseResponse(String addStr)
	{
		result =		null;
		parsedRows =	null;
		int i = 0;
		// With no '#' at all, startIndex is 0, so the first row starts at the beginning.
		int startIndex= addStr.indexOf("#") + 1;
		String tmp= "";
		int k= addStr.length();

		entryCount = 0;
		if(k > 0)
		{
			// Holds at most 10 rows; fetchScores further caps the count at ScoreBoard.maxEntries.
			parsedRows = new String[10];
			String parseRec = addStr;
			try
			{
				for(i=0; i<k && i<parsedRows.length; i++)
				{
					if(parseRec.indexOf('#',startIndex) == -1)
						return "YES";
					int secondIndex = parseRec.indexOf('#',startIndex);
					parsedRows[i] = parseRec.substring(startIndex,secondIndex).trim();
					startIndex = secondIndex + 1;
					tmp += parsedRows[i];
					parseRec = addStr + tmp;
					entryCount++;
				}
				return "YES";
			}
			catch(Exception e)
			{
			}
			// a row could not be stored: put the remainder into the current slot
			parsedRows[i] = parseRec.substring(startIndex,parseRec.length()).trim();
			return "YES";
		}
		// Here parsedRows stays null, so fetchScores leaves scoreEntries unchanged.
		return "NO";
	}
}
