/*
 * Servlet filter on every URL that adds browser caching headers to static-looking requests and
 * answers some conditional requests with 304. Cacheable types come from a built-in extension set
 * and a fixed set of path suffixes; init extends the extension set with each line of every
 * rescache.json found on the classpath. On each request the ResourceRedirect checks may end
 * processing with a 304, using the class load time as Last-Modified. Otherwise cacheByExtension
 * and cacheByPath may each call setCache, which builds the headers from the cache.control.max.age
 * system property, before the chain continues. Both sets are static, filled during class loading
 * and init, and afterwards only read by requests.
 */
package com.syrotro.ecp.framework.filter;

import com.syrotro.ecp.framework.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebFilter(urlPatterns = { "/*" }, displayName = "ResourceCacheFilter", filterName = "ResourceCacheFilter")
public class ResourceCacheFilter implements Filter {

    private static final Logger LOG = LoggerFactory.getLogger(ResourceCacheFilter.class);

    // Captured once when the class loads; it is the Last-Modified value sent with 304 answers and
    // the reference time passed to the not-modified check.
    private static final long START_TIME = System.currentTimeMillis();

    private static Set<String> needCacheExtensionSet;

    static {
        // Entries are lower-case because lookups compare against the lower-cased request
        // extension.
        needCacheExtensionSet = new HashSet<String>();
        needCacheExtensionSet.add("js");
        needCacheExtensionSet.add("css");
        needCacheExtensionSet.add("png");
        needCacheExtensionSet.add("gif");
        needCacheExtensionSet.add("ico");
        needCacheExtensionSet.add("woff");
        needCacheExtensionSet.add("html");
        needCacheExtensionSet.add("json");
    }

    private static Set<String> needCachePathSet;

    static {
        needCachePathSet = new HashSet<String>();
        // Matched with endsWith against getRequestURI, which excludes the query string, so
        // /app/ScriptServlet?x=1 still matches.
        needCachePathSet.add("/ScriptServlet");
        needCachePathSet.add("/JavaBeanServlet");
    }

    @Override
    public void destroy() {
    }

    @Override
    public void init(FilterConfig filterConfig) {
        // Every line of each matching file, lower-cased, becomes an extension, so a file with
        // lines "svg" and "TTF" adds svg and ttf.
        List<URL> urls = ResourceUtil.findResources("classpath*:/META-INF/resources/ecp-rescache/rescache.json");
        // One try covers the whole loop, so an IOException on one file skips the remaining files
        // while extensions already added stay.
        try {
            for (URL url : urls) {
                InputStream in = url.openStream();
                List<String> packages;
                try {
                    packages = IOUtils.readLines(in, "UTF-8");
                } finally {
                    // The stream is closed even when reading its lines fails.
                    in.close();
                }
                for (String pkg : packages) {
                	pkg = pkg.toLowerCase();
                    needCacheExtensionSet.add(pkg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The joined list is only built when info logging is on.
        if (LOG.isInfoEnabled()) {
            StringBuilder sb = new StringBuilder();
            for (String s : needCacheExtensionSet) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(s);
            }
            LOG.info("resource cache type [" + sb.toString() + "]");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // All three ResourceRedirect checks must pass to answer 304 with no body and without
        // calling the chain; the casts assume an HTTP request.
        if (ResourceRedirect.isConcurrentResource((HttpServletRequest) request) && ResourceRedirect.isSvrResouceCacheMode((HttpServletRequest) request)
                && ResourceRedirect.notModifiedSince((HttpServletRequest) request, START_TIME)) {
            ((HttpServletResponse) response).setDateHeader("Last-Modified", START_TIME);
            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            return;
        }

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        String resourcePath = httpRequest.getRequestURI();
        // Both checks run; a URI matching both gets setCache twice, which just writes the same
        // headers again.
        cacheByExtension(resourcePath, httpResponse);
        cacheByPath(resourcePath, httpResponse);

        // Headers are set before the chain runs, so they are in place before downstream code can
        // commit the response.
        chain.doFilter(request, response);
    }

    // A value of "-1" disables caching. A missing or non-integer value falls back to 21600 seconds
    // (six hours). Any other integer is written as given, e.g. "600" gives Cache-Control:
    // max-age=600.
    private void setCache(HttpServletResponse resp) {
    	String maxAge = System.getProperty("cache.control.max.age");
    	
    	if ("-1".equals(maxAge)) {
    		resp.setHeader("Pragma", "No-cache");
    		resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
    	}
    	else {
    		maxAge = maxAge == null ? "21600" : maxAge;
    		
    		try {
    			// The value is parsed only to check it; the original string is what gets written.
    			Integer.parseInt(maxAge);
    		}
    		catch (Exception ex) {
    			maxAge = "21600";
    		}
    		
    		resp.setHeader("Cache-Control", "max-age=" + maxAge);
		}
    }

    private void cacheByExtension(String resourcePath, HttpServletResponse response) {
        // The extension is everything after the last dot of the raw path, so /app.v2/logo.PNG
        // yields PNG, which matches after lower-casing; i > 0 requires a dot past the first
        // character.
        int i = resourcePath.lastIndexOf(".");
        if (i > 0) {
            String type = "";
            String uri = resourcePath;
            if (uri.startsWith("/")) {
                uri = uri.substring(1);
            }

            int index = uri.indexOf("?");
            if (index > 0) {
                uri = uri.substring(0, index);
            }
            uri = uri.toLowerCase();
            type = resourcePath.substring(i+1);
            if (needCacheExtensionSet.contains(type.toLowerCase())) {
                setCache(response);
            }
        }
    }

    private void cacheByPath(String resourcePath, HttpServletResponse response) {
        // The loop stops at the first matching suffix, so headers are set only once here.
        for (String path : needCachePathSet) {
            if (resourcePath.endsWith(path)) {
                setCache(response);
                return;
            }
        }
    }
}
