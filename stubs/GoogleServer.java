// Stand-in proxy for Google's sign-in (open to all) and spreadsheets: <data>/<sheet>/<worksheet>.csv
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import javax.net.ssl.*;

public class GoogleServer {

	public static void main(String[] args) throws IOException
	{
		System.setProperty( "javax.net.ssl.keyStore", "stubs/google.p12" );
		System.setProperty( "javax.net.ssl.keyStorePassword", "changeit" );
		ServerSocket server = new ServerSocket( 8089 );
		System.out.println( "Listening on port 8089." );
		while ( true ) {
			try ( Socket socket = server.accept() ) {
				serve( socket, args[0] );
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	static void serve( Socket socket, String data ) throws Exception
	{
		var in = new BufferedReader( new InputStreamReader( socket.getInputStream() ) );
		String request = in.readLine(), body = "", line;
		int length = 0;
		while ( !( line = in.readLine().toLowerCase() ).isEmpty() ) {
			length = line.startsWith( "content-length:" ) ? Integer.parseInt( line.substring( 15 ).trim() ) : length;
		}
		while ( body.length() < length ) {
			body += (char) in.read();
		}
		var out = socket.getOutputStream();
		if ( request.startsWith( "CONNECT" ) ) {
			out.write( "HTTP/1.1 200 OK\r\n\r\n".getBytes() );
			try ( SSLSocket tls = (SSLSocket) ( (SSLSocketFactory) SSLSocketFactory.getDefault() ).createSocket( socket, null, 443, true ) ) {
				tls.setUseClientMode( false );
				serve( tls, data );
			}
			return;
		}
		// path: "", feeds, kind, sheet, worksheet, cell
		String url = request.split( " " )[1], path[] = new URI( url ).getPath().split( "/" );
		if ( path[1].equals( "accounts" ) ) {
			// Any accounts request gets fixed tokens here with no credential check, whereas
			// Google's ClientLogin answered wrong credentials with an error.
			body = "SID=x\nLSID=x\nAuth=x\n";
		}
		else if ( path[2].equals( "cells" ) ) {
			Path csv = Paths.get( data, path[3], path[4] + ".csv" );
			var rows = Files.readAllLines( csv );
			if ( request.startsWith( "PUT" ) ) {
				int row = Integer.parseInt( find( body, "row" ) ) - 1;
				String[] fields = rows.get( row ).split( ",", -1 );
				fields[Integer.parseInt( find( body, "col" ) ) - 1] = find( body, "inputValue" );
				rows.set( row, String.join( ",", fields ) );
				// A PUT is answered with an empty body, while Google's cells feed returned the
				// updated entry.
				Files.write( csv, rows );
			}
			else {
				for ( int r = 1; r <= rows.size(); r++ ) {
					String[] fields = rows.get( r - 1 ).split( "," );
					for ( int c = 1; c <= fields.length; c++ ) {
						String value = escape( fields[c - 1] ), cell = "R" + r + "C" + c;
						if ( !value.isEmpty() && r >= bound( url, "min-row", r ) && r <= bound( url, "max-row", r ) && c >= bound( url, "min-col", c ) && c <= bound( url, "max-col", c ) ) {
							body += "<entry><link rel='edit' type='application/atom+xml' href='" + url.split( "\\?" )[0] + "/" + cell
									+ "'/><gs:cell row='" + r + "' col='" + c + "' inputValue='" + value + "'>" + value + "</gs:cell></entry>";
						}
					}
				}
			}
		}
		else {
			boolean sheets = path[2].equals( "spreadsheets" );
			String[] names = new File( data, sheets ? "" : path[3] ).list();
			Arrays.sort( names );
			for ( String name : names ) {
				name = name.replaceFirst( "\\.csv$", "" );
				String key = URLEncoder.encode( name, "UTF-8" ).replace( "+", "%20" );
				body += "<entry><title>" + escape( name ) + "</title>" + ( sheets ? "<content type='application/atom+xml;type=feed' src='http://spreadsheets.google.com/feeds/worksheets/" + key
						: "<link rel='http://schemas.google.com/spreadsheets/2006#cellsfeed' type='application/atom+xml' href='" + url.replace( "/worksheets/", "/cells/" ) + "/" + key ) + "'/></entry>";
			}
		}
		if ( request.startsWith( "GET" ) ) {
			body = "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:gs='http://schemas.google.com/spreadsheets/2006'>" + body + "</feed>";
		}
		byte[] bytes = body.getBytes( "UTF-8" );
		out.write( ( "HTTP/1.1 200 OK\r\nContent-Type: application/atom+xml; charset=UTF-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n" ).getBytes() );
		out.write( bytes );
	}

	static String escape( String text )
	{
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( "'", "&apos;" );
	}

	// A query parameter or XML attribute.
	static String find( String text, String name )
	{
		return text.replaceFirst( "(?s).*?[?&\\s]" + name + "=['\"]?([^'\"&]*).*", "$1" );
	}

	// A cells query bound, else n.
	static int bound( String query, String name, int n )
	{
		return Integer.parseInt( find( query + "&" + name + "=" + n, name ) );
	}
}
