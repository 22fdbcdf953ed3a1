/*
 * Lists the jar files on the JVM class path with a timestamp for each, optionally narrowed by a
 * case-insensitive substring of the jar name taken from the path. When java.class.path holds a
 * single element that is a jar, that jar is opened and every inner entry whose name contains
 * ".jar" is reported with the entry time stored in the archive. Otherwise each class path element
 * containing ".jar" that exists on disk is reported with the file's last-modified time. Each name
 * and formatted time goes through writeResponse, which applies the filter and writes the name, an
 * arrow, the time and a CRLF.
 */
package com.syrotro.ecp.framework.controller;

import com.syrotro.ecp.framework.rest.DynamicService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DynamicService
public class JarInfoController {
    
    /**
     * SimpleDateFormat keeps mutable state and is shared by all requests, so every use below
     * formats inside synchronized(SDF).
     */
    private final static SimpleDateFormat SDF=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    
    
    @GetMapping("/actuator/jarinfo")
    public void jarinfo(HttpServletResponse response){
        jarinfos(response,null);
    }
    
    @GetMapping("/actuator/jarinfo/{filter}")
    public void jarinfos(HttpServletResponse response,@PathVariable String filter){
        response.setContentType("text/plain");
        response.setCharacterEncoding("UTF-8");
        String classPath = System.getProperty("java.class.path");
        // The split uses the platform path separator, ':' on Unix and ';' on Windows.
        String[] array = classPath.split(File.pathSeparator);
        if(array.length==1){//springboot打包方式 target/classes和lib排列   从/lib/来截
            File f=FileUtils.getFile(array[0]);
            if(f!=null&&f.exists()){
                // The single element is only opened when its path contains ".jar"; a single
                // directory entry, or a missing file, produces no output.
                if(array[0].indexOf(".jar")!=-1){
                    // Try-with-resources closes the jar, and any failure while opening or reading
                    // it silently ends the listing.
                    try (JarFile jarFile=new JarFile(f)) {
                        Enumeration<JarEntry> files = jarFile.entries();
                        while(files.hasMoreElements()){
                            JarEntry entry = files.nextElement();
                            String s=entry.getName();
                            if(s.indexOf(".jar")!=-1){
                                // For an entry such as BOOT-INF/lib/foo-1.0.jar, "/lib/" starts at
                                // index 8, and adding 5 skips past it, leaving foo-1.0.jar.
                                int i=s.lastIndexOf("/lib/");
                                String name=s.substring(i+5);
                                // This is the modification time recorded for the entry inside the
                                // archive, in epoch milliseconds.
                                Long time=entry.getTime();
                                String dt; synchronized(SDF){ dt=SDF.format(new Date(time)); }
                                writeResponse(response, filter, name, dt);
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        }else{//Maven,Gradle  等其他打包方式  从路径分隔符截
            for(String s:array){
                if(s.indexOf(".jar")!=-1){
                    File f=FileUtils.getFile(s);
                    if(f!=null&&f.exists()){
                        String dt; synchronized(SDF){ dt=SDF.format(new Date(f.lastModified())); }
                        // The name is the text after the last file separator, e.g.
                        // /app/lib/foo.jar gives foo.jar; with no separator i is -1 and the whole
                        // string is kept.
                        int i=s.lastIndexOf(File.separator);
                        String name=s.substring(i+1);
                        writeResponse(response, filter, name, dt);
                    }
                }
            }
        }
    }
    
    private void writeResponse(HttpServletResponse response, String filter, String name, String dt) {
        try {
            // A null or blank filter lists every jar; otherwise the name must contain the filter
            // ignoring case, e.g. "Spring" matches "spring-core-5.jar". Unlike the env listing, no
            // "<br>" is appended.
            if(filter==null||filter.trim().length()==0){
                response.getWriter().write(name);
                response.getWriter().write(" --->>>  ");
                response.getWriter().write(dt);
                response.getWriter().write("\r\n");
            }else{
                if(name.toLowerCase().indexOf(filter.toLowerCase())>=0){
                    response.getWriter().write(name);
                    response.getWriter().write(" --->>>  ");
                    response.getWriter().write(dt);
                    response.getWriter().write("\r\n");
                }
            }
        } catch (Throwable t) {
        }
    }
}
