/*
 * Serializable page of query results. It copies the figures from a Spring Data Page, together with
 * the caller's page index and size, into plain fields, so the page can be returned or serialized
 * without the Page object. When no Page is supplied, it describes an empty result: an empty list,
 * zero totals and count, and a page marked as both first and last.
 */
package com.syrotro.necp.core.service.dcispec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.data.domain.Page;

public class PageModel<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 当前页
     */
    private int page;
    /**
     * 每页大小
     */
    private int pageSize;

    /**
     * 内容
     */
    private List<T> content;
    /**
     * 总页数
     */
    private int totalPages;
    /**
     * 总记录数
     */
    private long totalCounts;
    /**
     * 本次记录数
     */
    private int size;
    /**
     * 是否为第一页
     */
    private boolean first;
    /**
     * 是否为最后一页
     */
    private boolean last;
    
    
    
	/**
	 * Leaves content null and every number zero or false until the setters are called.
	 */
	public PageModel() {
	}
    
	/**
	 * page and pageSize come from the arguments, not from pageData, so they record what was
	 * requested; for example, asking for page 5 of size 10 when only 3 pages exist keeps page 5
	 * while size becomes 0.
	 */
	public PageModel(Page<T> pageData,int page,int pageSize) {
		if(pageData!=null) {
			setContent(pageData.getContent());
			setPage(page);
			setPageSize(pageSize);
			setTotalCounts(pageData.getTotalElements());
			setTotalPages(pageData.getTotalPages());
			// size is the count on this page and can fall below pageSize; with 23 records and
			// pageSize 10, the last page has size 3 and totalPages is 3.
			setSize(pageData.getNumberOfElements());
			setFirst(pageData.isFirst());
			setLast(pageData.isLast());
		}else {
			// A fresh empty list rather than null, so callers can iterate content without a null
			// check.
			setContent(new ArrayList<T>());
			setPage(page);
			setPageSize(pageSize);
			setTotalCounts(0L);
			setTotalPages(0);
			setSize(0);
			setFirst(true);
			setLast(true);
		}
	}


	public int getPage() {
        return page;
    }
    public void setPage(int newpage) {
        page = newpage;
    }
    public int getPageSize() {
        return pageSize;
    }
    public void setPageSize(int newpageSize) {
        pageSize = newpageSize;
    }
    public List<T> getContent() {
        return content;
    }
    public void setContent(List<T> newcontent) {
        content = newcontent;
    }
    public int getTotalPages() {
        return totalPages;
    }
    public void setTotalPages(int newtotalPages) {
        totalPages = newtotalPages;
    }
    public long getTotalCounts() {
        return totalCounts;
    }
    public void setTotalCounts(long newtotalCounts) {
        totalCounts = newtotalCounts;
    }
    public int getSize() {
        return size;
    }
    public void setSize(int newsize) {
        size = newsize;
    }
	public boolean isFirst() {
		return first;
	}
	public void setFirst(boolean newfirst) {
		first = newfirst;
	}
	public boolean isLast() {
		return last;
	}
	public void setLast(boolean newlast) {
		last = newlast;
	}
}
