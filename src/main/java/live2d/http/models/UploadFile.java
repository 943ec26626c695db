/*
 * File name plus optional byte content; the one-argument constructor leaves data null.
 */
package live2d.http.models;

/**
 * @ClassName UploadFile
 */
public class UploadFile {
	public UploadFile() {
		super();
	}

	public UploadFile(String fileName) {
		this(fileName, null);
	}

	public UploadFile(String fileName, byte[] data) {
		this.fileName = fileName;
		this.data = data;
	}

	public String fileName;
	public byte[] data;
}
