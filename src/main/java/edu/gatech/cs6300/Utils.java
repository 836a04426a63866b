/*
 * Logs in to a hosted spreadsheet account, finds the team's grades spreadsheet and its Attendance
 * worksheet, and loads the cells of row 5, columns 10 to 20, into a stored cell feed. go writes 0
 * into each loaded cell and ungo writes 1, each sending one update per cell. The constructor must
 * finish before either is called, since both read the stored feed. main runs go, waits ten
 * seconds, then runs ungo.
 */
package edu.gatech.cs6300;

import com.google.gdata.client.spreadsheet.CellQuery;
import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.CellEntry;
import com.google.gdata.data.spreadsheet.CellFeed;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.SpreadsheetFeed;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class Utils {

	/**
	 * Logged in by the constructor and used for every later feed request.
	 */
	private SpreadsheetService service;

	/**
	 * Set once by the constructor; go and ungo only touch the cell entries it returned.
	 */
	private CellFeed cfeed;

	public static void main(String[] args) throws InterruptedException
	{
				
		Utils utils = new Utils();
		
		utils.go();
		System.out.println("Done.");
		
		// The zeros stay in the sheet for these ten seconds before ungo overwrites them.
		Thread.sleep(10000);
		
		utils.ungo();
		System.out.println("Undone.");
	}

	public Utils()
	{

		service = new SpreadsheetService("GradingTool");
		try {
			//Change your team username and password
			service.setUserCredentials("<your username>@mail.example", "<your password>");
		} catch (AuthenticationException e) {
			// Wrapped unchecked so the constructor does not have to declare the login exception.
			throw new RuntimeException( e );
		}

		
		// Change your team number
		String matchedName = "GradesDatabaseTeam<your team number>";

		SpreadsheetEntry entry = null;
		
		List spreadsheets = null;
		SpreadsheetFeed feed = null;
		URL SPREADSHEET_FEED_URL = null;

		try {
			SPREADSHEET_FEED_URL = new URL( "http://spreadsheets.google.com/feeds/spreadsheets/private/full" );
			feed = service.getFeed( SPREADSHEET_FEED_URL, SpreadsheetFeed.class );

			spreadsheets = feed.getEntries();
		}
		catch ( Exception e ) {
			throw new RuntimeException( e );
		}

		for ( Iterator i = spreadsheets.iterator(); i.hasNext(); ) {
			SpreadsheetEntry sEntry = (SpreadsheetEntry) i.next();

			String title = sEntry.getTitle().getPlainText();
			// compareTo equal to 0 means an exact, case-sensitive title match, and the first match
			// is kept.
			if ( title.compareTo( matchedName ) == 0 ) {
				entry = sEntry;
				break;
			}
		}
		if ( entry == null ) {
			throw new IllegalStateException( "No spreadsheet " + matchedName );
		}

		// Find the Attendance worksheet
		WorksheetEntry attendance = null;
		List worksheets;
		try {
			worksheets = entry.getWorksheets();
			// With no break, the last worksheet titled Attendance wins if several share that name.
			for ( Iterator i = worksheets.iterator(); i.hasNext(); ) {
				WorksheetEntry e = (WorksheetEntry) i.next();
				if ( e.getTitle().getPlainText().compareTo( "Attendance" ) == 0 ) {
					attendance = e;
				}
			}
		}
		catch ( Exception e1 ) {
			throw new RuntimeException( e1 );
		}
		if ( attendance == null ) {
			throw new IllegalStateException( "No Attendance worksheet" );
		}


		URL cellFeedUrl = attendance.getCellFeedUrl();

		// Query row 5, columns 10 to 20
		cfeed = null;
		CellQuery cellQuery = new CellQuery( cellFeedUrl );
		// Bounds are inclusive, so the query covers one row and 11 columns, at most 11 cells.
		cellQuery.setMinimumRow( 5 );
		cellQuery.setMaximumRow( 5 );
		cellQuery.setMinimumCol( 10 );
		cellQuery.setMaximumCol( 20 );
		try {
			cfeed = service.query( cellQuery, CellFeed.class );
		}
		catch ( IOException e ) {
			throw new RuntimeException( e );
		}
		catch ( ServiceException e ) {
			throw new RuntimeException( e );
		}



	}

	/**
	 * Sets every queried cell to 0, ignoring failed updates.
	 */
	public void go()
	{
		List entries = cfeed.getEntries();
		for ( Iterator iter = entries.iterator(); iter.hasNext(); ) {
			CellEntry entry = (CellEntry) iter.next();
			// This only changes the local entry; update sends the new value to the server.
			entry.changeInputValueLocal( "0" );
			try {
				entry.update();
			}
			catch ( Exception e ) {
				// A failed update skips just that cell, with nothing reported.
				continue;
			}
		}
	}
	
	/**
	 * Sets every queried cell to 1, ignoring failed updates.
	 */
	public void ungo()
	{
		List entries = cfeed.getEntries();
		for ( Iterator iter = entries.iterator(); iter.hasNext(); ) {
			CellEntry entry = (CellEntry) iter.next();
			// Every cell gets 1 regardless of what it held before go ran.
			entry.changeInputValueLocal( "1" );
			try {
				entry.update();
			}
			catch ( Exception e ) {
				continue;
			}
		}
	}
}
