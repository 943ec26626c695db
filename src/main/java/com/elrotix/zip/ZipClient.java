/*
 * Works on one zip archive whose path is given to the constructor: adds files to it, lists its
 * entry names, extracts entries and opens entry streams. Each method opens a new zip4j ZipFile on
 * that path. When the path is null, every method returns early, with an empty list, null or the
 * given path as its result. Before an entry is extracted, checkEntryPath resolves its name against
 * the destination and rejects any name that would land outside it.
 */
package com.elrotix.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipClient {
	private ZipFile zipFile;
	private File source;
	
	
	public ZipClient(File zipFile){
		source = zipFile;
	}
	
	/**
	 * 压缩
	 * @param source
	 * @throws Exception
	 */
	public final void makeZip(File source) throws Exception{
		makeZip(source, null);
	}
	
	public final void makeZip(File source,String password) throws Exception{
		// The archive is this.source; the parameter named source is the file to add into it.
		if(this.source == null) return;
		
		ZipFile zipFile = new ZipFile(this.source);
		ZipParameters parameters = new ZipParameters();
		// Deflate at normal level is used for every entry added here.
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		
		// A null password leaves the entries unencrypted. Otherwise they are encrypted with AES-256.
		if(password != null){
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			parameters.setPassword(password);
		}
		
		zipFile.addFile(source, parameters);
	}
	
	/**
	 * 压缩
	 * @param sources
	 * @throws Exception
	 */
	public final void makeZip(List<File> sources) throws Exception{
		makeZip(sources, null);
	}
	
	public final void makeZip(List<File> sources,String password) throws Exception{
		if(source == null) return;
		
		ZipFile zipFile = new ZipFile(source);
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		
		// Same rule as the single-file form: a non-null password turns on AES-256 encryption.
		if(password != null){
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			parameters.setPassword(password);
		}
		
		// The list is copied into the ArrayList type that zip4j's addFiles takes.
		zipFile.addFiles(new ArrayList<File>(sources), parameters);
	}
	
	/**
	 * 列出压缩包内文件（仅文件名）
	 * @throws Exception
	 */
	public final List<String> listFile() throws Exception{
		List<String> fileList = new ArrayList<String>();
		if(source == null) return fileList;
		
		ZipFile zipFile = new ZipFile(source);
		List<FileHeader> fileHeaders = zipFile.getFileHeaders();
		for (FileHeader fileHeader : fileHeaders) {
			// Names are entry paths as stored in the archive, so folder entries appear too.
			fileList.add(fileHeader.getFileName());
		}
		
		return fileList;
	}
	
	/**
	 * 解压缩
	 * @param destination
	 * @throws Exception
	 */
	public final void unzip(File destination) throws Exception{
		if(source == null) return;
		
		ZipFile zipFile = new ZipFile(source);
		List<FileHeader> fileHeaders = zipFile.getFileHeaders();
		for (FileHeader fileHeader : fileHeaders) {
			// Every entry is checked before extractAll, so one bad name stops the call before
			// anything is written.
			checkEntryPath(destination, fileHeader.getFileName());
		}
		zipFile.extractAll(destination.getAbsolutePath());
	}
	
	public final void unzip(File destination,String password) throws Exception{
		if(source == null) return;
		
		ZipFile zipFile = new ZipFile(source);
		// The password is set only when the archive is encrypted; for a plain archive it is
		// ignored.
		if(password != null && zipFile.isEncrypted()){
			zipFile.setPassword(password);
		}
		
		List<FileHeader> fileHeaders = zipFile.getFileHeaders();
		for (FileHeader fileHeader : fileHeaders) {
			// Checks and extraction alternate entry by entry, so entries before a rejected one are
			// already written.
			checkEntryPath(destination, fileHeader.getFileName());
			zipFile.extractFile(fileHeader, destination.getAbsolutePath());
		}
		
	}
	
	private static void checkEntryPath(File destination, String entryName) throws IOException{
		// Canonical paths resolve "..", so "../x" lands outside the base and is rejected. Example:
		// base /out gives prefix /out/, "a/b" resolves to /out/a/b and passes, and the added
		// separator stops a sibling such as /out2 from passing.
		String base = destination.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		String target = new File(destination, entryName).getCanonicalPath();
		if(!target.equals(base) && !target.startsWith(prefix)){
			throw new IOException("Entry is outside of the target dir: " + entryName);
		}
	}
	
	/**
	 * 解压指定文件
	 * @param destination
	 * @param targetPath
	 * @return
	 * @throws Exception
	 */
	public final String unzipFile(File destination,String targetPath) throws Exception{
		if(source == null) return targetPath;
		
		ZipFile zipFile = new ZipFile(source);
		List<FileHeader> fileHeaders = zipFile.getFileHeaders();
		for (FileHeader fileHeader : fileHeaders) {
			if(fileHeader.getFileName().equals(targetPath)){
				checkEntryPath(destination, fileHeader.getFileName());
				zipFile.extractFile(fileHeader, destination.getAbsolutePath());
				return targetPath;
			}
		}
		
		//未找到时按"压缩包名/路径"解压
		String path = source.getName().replace(".zip", "") + "/" + targetPath;
		checkEntryPath(destination, path);
		zipFile.extractFile(path, destination.getAbsolutePath());
		
		return path;
	}
	
	/**
	 * 获取文件流
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public final InputStream get(String path) throws Exception{
		return get(path, null);
	}
	
	/**
	 * 获取文件流
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public final InputStream get(String path,String password) throws Exception{
		// Returns a stream for the first entry whose name equals path exactly, or null when none
		// does; the caller must close it.
		if(source == null) return null;
		
		ZipFile zipFile = new ZipFile(source);
		if(password != null && zipFile.isEncrypted()){
			zipFile.setPassword(password);
		}
		List<FileHeader> fileHeaders = zipFile.getFileHeaders();
		for (FileHeader fileHeader : fileHeaders) {
			if(fileHeader.getFileName().equals(path)){
				return zipFile.getInputStream(fileHeader);
			}
		}
		return null;
	}
	
	
	
	/**
	 * 打印文件信息
	 * @throws Exception
	 */
	public final void print() throws Exception{
		// Prints each entry's name, both sizes and its CRC to standard output.
		if(source == null) return;
		
		ZipFile zipFile = new ZipFile(source);
		List<FileHeader> fileHeaders = zipFile.getFileHeaders();
		for (FileHeader fileHeader : fileHeaders) {
			System.out.println("****File Details for: " + fileHeader.getFileName()
					+ "*****");
			System.out.println("Name: " + fileHeader.getFileName());
			System.out.println("Compressed Size: "
					+ fileHeader.getCompressedSize());
			System.out.println("Uncompressed Size: "
					+ fileHeader.getUncompressedSize());
			System.out.println("CRC: " + fileHeader.getCrc32());
			System.out
					.println("************************************************************");
		}
	}
	
	
	
	public final void close(){
		if(zipFile != null){
		}
	}
}
