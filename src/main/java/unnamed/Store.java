/*
 * Loads a file from the /data/ resource folder into a byte array, sized by available() and read in
 * full. It returns null when the resource is missing or any read or close throws.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Store {

	public final byte[] loadDataFile(String name) {
		try 
		{
			InputStream stream; 
			
			if ( ( stream = getClass().getResourceAsStream ( "/data/" +name)) == null )
		        return null;

			try
				{
					int size = stream.available();
			        byte[] result = new byte[size];
			        new DataInputStream(stream).readFully(result, 0, size);
			        stream.close();
			        
			        return result;
			    } 			
			catch (IOException e) 
		    	{
			        stream.close();
			        return null;
			    }
		} 
		catch (Exception e1) { return null; }
	}
}
