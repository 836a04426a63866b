/*
 * Runs Utils.main against the stub server over a temp copy of one worksheet and its two decoys,
 * recording every printed line together with all three files' contents at that moment, then
 * expects constructing Utils to throw once the team's worksheet is deleted.
 */
package edu.gatech.cs6300;

import static org.junit.Assert.*;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class UtilsTest {

	private static final String TEAM = "GradesDatabaseTeam<your team number>";

	// The team's worksheet, then decoys.
	private static final String[] COPIES = { TEAM + "/Attendance.csv", TEAM + "/Grades.csv", TEAM.toUpperCase() + "/Attendance.csv" };

	private static Path data;

	private static String state()
	{
		String state = "";
		try {
			for ( String copy : COPIES ) {
				state += new String( Files.readAllBytes( data.resolve( copy ) ) );
			}
		}
		catch ( Exception e ) {
			throw new RuntimeException( e );
		}
		return state;
	}

	@Test
	public void mainGoesThenUndoes() throws Exception
	{
		data = Files.createTempDirectory( "sheets" );
		for ( String copy : COPIES ) {
			Files.createDirectories( data.resolve( copy ).getParent() );
			Files.copy( Paths.get( "stubs/sheets", COPIES[0] ), data.resolve( copy ) );
		}
		// Only the first copy's Dee row changes: Dee and its first eight 1s stay and the next
		// eleven 1s become 0.
		String ones = state(), zeros = ones.replaceFirst( "(Dee(,1){8})(,1){11}", "$1,0,0,0,0,0,0,0,0,0,0,0" );
		Process server = new ProcessBuilder( "java", "stubs/GoogleServer.java", data.toString() ).start();
		// Waits until it listens.
		server.getInputStream().read();
		StringBuilder seen = new StringBuilder();
		PrintStream out = System.out;
		System.setOut( new PrintStream( out ) {
			@Override
			public void println( String line )
			{
				// Sheet contents are read as each line is printed.
				seen.append( line + state() );
			}
		} );
		try {
			Utils.main( null );
			Files.delete( data.resolve( COPIES[0] ) );
			assertThrows( IllegalStateException.class, Utils::new );
		}
		finally {
			// Restored in finally so a failure leaves no override behind.
			System.setOut( out );
			server.destroy();
		}
		assertEquals( "Done." + zeros + "Undone." + ones, seen.toString() );
	}
}
