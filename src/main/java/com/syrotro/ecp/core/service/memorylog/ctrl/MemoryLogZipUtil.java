/*
 * Helpers that add files from one directory to an open ZipOutputStream, copying each through a
 * caller-supplied buffer. zipDirForLogs takes every plain file when the directory holds no more
 * entries than requested, and otherwise takes the fileNum most recently modified files. zipDir
 * sorts by name instead and keeps separate quotas for names starting with sys-err and for all
 * other names. Neither recurses into subdirectories, and entries are named base + separator + file
 * name.
 */
package com.syrotro.ecp.core.service.memorylog.ctrl;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MemoryLogZipUtil{
	
	
    /**
     * zipFile reads up to this many bytes at a time, so every buffer passed in must be at least
     * this long.
     */
    protected static final int BUFFER = 2048;
    
    private static final IEcpLog LOG = EcpLogFactory.getLog(MemoryLogZipUtil.class);


    private MemoryLogZipUtil(){
    		
    }
    
    protected static void zipDirForLogs(ZipOutputStream out, byte[] dataBuffer, File dir, String base, String zipFileName,int fileNum) throws Exception {
        String baseName = base;
        File[] files = dir.listFiles();
        int fileLen = files.length;
        // Example: with fileNum 1 and a single file, that file is zipped unless it is the named
        // archive or contains .zip; with three files, the newest plain file is taken whatever its
        // extension. fileNum 0 adds nothing to a non-empty directory.
        if(fileLen <= fileNum ){
        	for (int i = 0; i < fileLen; i++) {
                // Skips the archive name (compared case-insensitively), any name containing .zip,
                // and directories.
                if (!files[i].getName().equalsIgnoreCase(zipFileName) && (files[i].getName().lastIndexOf(".zip") <= -1) && files[i].isFile()) {
                    String fileName = baseName + File.separator + files[i].getName();
                    //压缩文件
                    zipFile(out, dataBuffer, fileName,files[i]);
                }
            }
        }else{
        	List<File> filelist = Arrays.asList(files);
        		// Directories sort first, then files from newest to oldest by lastModified; files
        		// with equal times keep their listing order because the sort is stable.
        		Collections.sort(filelist,new Comparator<File>(){

				@Override
				public int compare(File o1, File o2) {
					 if (o1.isDirectory() && o2.isFile()){
				            return -1;
				        }
				        if (o1.isFile() && o2.isDirectory()){
				            return 1;
				        }
				        if(o2.lastModified() > o1.lastModified()){
				        	  return 1;
				        }
				        if(o2.lastModified() == o1.lastModified()){
				        	  return 0;
				        }
					return -1;
				}
        			
        		});
        	int sysLogCount = 0;
        	for(File file:filelist){
        		String fileName = file.getName();
        		// Directories are passed over without counting, so min(fileNum, number of plain
        		// files) entries are added.
        		if(sysLogCount < fileNum && file.isFile()){
        			String  tarfileName = baseName + File.separator + fileName;
        			//压缩文件
                		zipFile(out, dataBuffer, tarfileName,file);
                 	sysLogCount ++;
            	}
        	}
        }
    }
    //按照个数压缩日志文件
    protected static void zipDir(ZipOutputStream out, byte[] dataBuffer, File dir, String base, String zipFileName,int fileNum) throws Exception {
        String baseName = base;
        File[] files = dir.listFiles();
        int fileLen = files.length;
        // The threshold doubles fileNum to match the two quotas of fileNum applied below; for
        // example, with fileNum 2 everything is zipped when there are at most 4 entries.
        if(fileLen <= fileNum * 2 ){
	        for (int i = 0; i < fileLen; i++) {
	            if (!files[i].getName().equalsIgnoreCase(zipFileName) && (files[i].getName().lastIndexOf(".zip") <= -1)) {
	                String fileName = baseName + File.separator + files[i].getName();
	                //压缩文件
	                zipFile(out, dataBuffer, fileName,files[i]);
	            }
	        }
	    }else{
        		List<File> filelist = Arrays.asList(files);
        		Collections.sort(filelist,new Comparator<File>(){

				@Override
				public int compare(File o1, File o2) {
					 if (o1.isDirectory() && o2.isFile()){
				            return -1;
				        }
				        if (o1.isFile() && o2.isDirectory()){
				            return 1;
				        }
					// Names sort in descending order, so sys-err-b comes before sys-err-a and each
					// quota takes the highest names first.
					return o2.getName().compareTo(o1.getName());
				}
        			
        		});
        		int sysLogCount = 0;
        		int syserrorLogCount = 0;
        		for(File file:filelist){
        			String fileName = file.getName();
        			// Names starting with sys-err fill one quota and all other names fill the
        			// second; each quota stops at fileNum.
        			if(fileName.startsWith("sys-err")){
        				if(syserrorLogCount < fileNum ){
        					String  tarfileName = baseName + File.separator + fileName;
        					//压缩文件
	                	   zipFile(out, dataBuffer, tarfileName,file);
	                	   syserrorLogCount ++;
                   }
        			}else{
        				if(sysLogCount < fileNum ){
        					String  tarfileName = baseName + File.separator + fileName;
        					//压缩文件
	                	    zipFile(out, dataBuffer, tarfileName,file);
	                	    sysLogCount ++;
                    	    }
        			}
        		}
        }
    }
    
    protected static void zipFile(ZipOutputStream out,byte[]  dataBuffer,String fileName,File file)  throws Exception{
	        LOG.info("加入压缩文件：" + fileName);
	        // The buffered stream is closed in finally even if writing fails; the zip entry itself
	        // is finished by the next putNextEntry or by closing the zip stream.
	        FileInputStream fi = new FileInputStream(file);
	        BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
	        try {
	        ZipEntry entry = new ZipEntry(fileName);
	        out.putNextEntry(entry);
	        int count;
	        while ((count = origin.read(dataBuffer, 0, BUFFER)) != -1) {
	            out.write(dataBuffer, 0, count);
	        }
	        } finally {
	        origin.close();
	        }
    }
    
}
