/*
 * Describes a named, sized source whose content is read as an InputStream.
 */
package org.apache.xmlbeans.util;

import java.io.InputStream;

/**
 * This is a File Stream
 *
 */

public interface FileOpener {
	public String getName();
	public InputStream getInputStream() throws Exception;
	public long getFileSize();
	public int hashCode();
	public boolean equals(Object obj);
}
