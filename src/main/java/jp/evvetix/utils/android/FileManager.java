/*
 * Resolves a path to bytes, a stream or a file descriptor by trying several sources in turn: a
 * path under the SD card or project cache folder, the directory set with setSource, the zip set
 * with setZipFile, then the app assets. Zip entries are extracted to a temp folder under the
 * project cache before they are opened. All state is static, so init must supply a Context before
 * any asset lookup, and the setters change lookups for every caller.
 */
package jp.evvetix.utils.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.elrotix.android.utils.KLog;
import com.elrotix.android.utils.SDCard;
import com.elrotix.util.file.FileUtil;
import com.elrotix.zip.ZipClient;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManager {

    private static Context context;
	private static ZipClient zipClient;
    private static File source;

    public static void init(Context context) {
        FileManager.context = context;
    }
	
	public static void setZipFile(File zipFile) {
		if(zipFile == null) {
			zipClient = null;
		} else {
			zipClient = new ZipClient(zipFile);
		}
	}
	
    public static void setSource(File source) {
        FileManager.source = source;
    }
	
    /**
     * Returns null when no zip is set. The entry is extracted into "temp" under the project cache,
     * and the name returned by unzipFile, not the argument, is joined to that folder. Failures are
     * logged with the path and rethrown.
     */
    private static final File getZipTemp(String filePath) throws Exception {
        if(zipClient == null) return null;
		try {
			File temp = new File(SDCard.getProjectCacheFolder(), "temp");
			temp.mkdirs();
			
			filePath = zipClient.unzipFile(temp, filePath);
			return new File(temp, filePath);
		} catch (Exception e) {
			KLog.d(FileManager.class, "getZipTemp", filePath);
			e.printStackTrace();
			throw e;
		}
	}
	
    public static InputStream openAssets(String filePath) throws Exception {
		return context.getAssets().open(filePath);
	}

    public static InputStream open(String filePath) throws Exception {
        byte[] buf = openBuf(filePath);
        return (buf != null) ? new ByteArrayInputStream(buf) : null;
    }

    /**
     * Reads the whole file into memory and returns null instead of throwing when it cannot be
     * opened or read, so open then yields null too. Source takes precedence over the zip, and
     * assets are used only when neither is set. A failed zip extraction leaves in as null.
     */
    public static byte[] openBuf(String filePath) throws Exception {
        InputStream in = null;
		byte[] buf = null;
        try {
			if(filePath.startsWith(SDCard.getSDCardRootPath())) {
				in = new FileInputStream(new File(filePath));
			} else if(source != null) {
                in = new FileInputStream(new File(source, filePath));
            } else if (zipClient != null) {
				try {
					in = new FileInputStream(getZipTemp(filePath));
				} catch(Exception e) {
				}
			} else {
				KLog.w(FileManager.class, "openBuf", source + "");
				in = context.getAssets().open(filePath);
			}

            if(in != null) {
				buf = FileUtil.getBytes(in);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf;
    }

    /**
     * Unlike openBuf, this checks the project cache folder rather than the SD card root and
     * ignores source. Plain files get offset 0 and their full length. The caller must close the
     * returned Content.
     */
    public static Content openFd(String filePath) throws Exception {
        Content content;
        if(filePath.startsWith(SDCard.getProjectCacheFolder().getAbsolutePath())) {
			File file = new File(filePath);
			FileInputStream in = new FileInputStream(file);
            content = new Content(in, in.getFD(), 0, file.length());
        } else if (zipClient != null) {
			File file = getZipTemp(filePath);
			FileInputStream in = new FileInputStream(file);
            content = new Content(in, in.getFD(), 0, file.length());
		} else {
            AssetFileDescriptor afd = context.getAssets().openFd(filePath);
            content = new Content(afd, afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
        return content;
    }

	/**
	 * Readers must start at the offset and read only length bytes, because an asset descriptor can
	 * cover a larger packaged file. The descriptor stays open while its owner is held here, until
	 * close.
	 */
	public static final class Content {
		
		/**
		 * The stream or asset descriptor whose close releases fileDescriptor.
		 */
		private Closeable owner;
		private FileDescriptor fileDescriptor;
		private long offset;
		private long length;
		
		private Content(Closeable owner, FileDescriptor fileDescriptor, long offset, long length) {
			this.owner = owner;
			this.fileDescriptor = fileDescriptor;
			this.offset = offset;
			this.length = length;
		}
		
		/**
		 * An IOException is printed, not thrown, so the caller cannot tell that close failed.
		 */
		public final void close() {
			try {
				owner.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		public FileDescriptor getFileDescriptor() {
			return fileDescriptor;
		}
		
		public long getLength() {
			return length;
		}
		
		public long getStartOffset() {
			return offset;
		}
		
	}
}
