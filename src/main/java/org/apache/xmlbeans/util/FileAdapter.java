/*
 * Wraps a name, a size and a StreamOpener as a FileOpener, asking the StreamOpener for a stream on
 * each getInputStream call. Identity rests on the name alone: equals accepts any FileOpener with
 * the same name, and hashCode matches it.
 */
package org.apache.xmlbeans.util;

import java.io.InputStream;

/**
 * This is a File Adapter Class
 *
 */

public class FileAdapter implements FileOpener {
    
    private String name;
    private StreamOpener mData;
    private long fileSize;
    public FileAdapter(String fileName, StreamOpener data, long fileSize) {
        if (fileName == null || data == null) {
            throw new IllegalArgumentException();
        }
        this.name = fileName;
        this.mData = data;
        this.fileSize = fileSize;
    }

	public String getName() {
		return name;
	}

	public InputStream getInputStream()  throws Exception{
		return mData.getInputStream();
	}

	public long getFileSize(){
		return fileSize;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return name.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Size and stream source are not compared.
		if (!(obj instanceof FileOpener)) return false;
		return name.equals(((FileOpener)obj).getName());
	}

}
