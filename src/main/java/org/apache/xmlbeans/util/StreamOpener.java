package org.apache.xmlbeans.util;

import java.io.InputStream;

/**
 * This is a Stream adapter
 *
 */

public interface StreamOpener {
	/**
	 * Called every time a stream is needed; the caller closes it.
	 */
	public InputStream getInputStream() throws Exception;
	
}
