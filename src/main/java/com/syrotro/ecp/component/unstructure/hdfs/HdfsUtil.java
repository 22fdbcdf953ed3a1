package com.syrotro.ecp.component.unstructure.hdfs;

import com.syrotro.ecp.component.hdfs.HdfsConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;

/**
 * Reads, deletes and uploads files on a Hadoop file system: uri (e.g. hdfs://host:9000 or file:///) plus a root
 * dir plus a path. The forms without a uri use HdfsConstants (settings hadoop.uri, hadoop.dir).
 */
public final class HdfsUtil {

	private HdfsUtil() {
	}

	private static FileSystem getFileSystem(String uri) throws IOException {
		return FileSystem.get(URI.create(uri), new Configuration());
	}

	private static Path pathOf(String dir, String path) {
		return new Path((dir == null ? "" : dir) + path);
	}

	public static byte[] readHDFSFile(String path) throws IOException {
		return readHDFSFile(HdfsConstants.HADOOP_URI, HdfsConstants.HADOOP_DIR, path);
	}

	/**
	 * The whole content of the file dir + path.
	 */
	public static byte[] readHDFSFile(String uri, String dir, String path) throws IOException {
		FileSystem fs = getFileSystem(uri);
		try (InputStream in = fs.open(pathOf(dir, path))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			IOUtils.copyBytes(in, out, 4096, false);
			return out.toByteArray();
		}
	}

	public static boolean deleteHDFSFile(String path) throws IOException {
		return deleteHDFSFile(HdfsConstants.HADOOP_URI, HdfsConstants.HADOOP_DIR, path);
	}

	/**
	 * Deletes the file dir + path; true when it was there.
	 */
	public static boolean deleteHDFSFile(String uri, String dir, String path) throws IOException {
		return getFileSystem(uri).delete(pathOf(dir, path), false);
	}

	public static boolean uploadLocalFile2HDFS(String localFile, String target) throws IOException {
		return uploadLocalFile2HDFS(localFile, HdfsConstants.HADOOP_URI, HdfsConstants.HADOOP_DIR, target);
	}

	/**
	 * Copies the local file into the folder dir + target (made when missing), keeping its name.
	 */
	public static boolean uploadLocalFile2HDFS(String localFile, String uri, String dir, String target) throws IOException {
		FileSystem fs = getFileSystem(uri);
		Path folder = pathOf(dir, target);
		fs.mkdirs(folder);
		fs.copyFromLocalFile(new Path(localFile), folder);
		return true;
	}
}
