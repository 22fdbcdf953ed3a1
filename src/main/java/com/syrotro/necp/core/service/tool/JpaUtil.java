package com.syrotro.necp.core.service.tool;

import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.ConvertUtil;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * The Class JpaUtil.
 * 
 */
public final class JpaUtil implements IEcpToolLogic {
	/**
	 * Instantiates a new jpa util.
	 */
	private JpaUtil() {

	}

	/**
	 * New pageable.
	 * 
	 * @param page
	 *            the page
	 * @param pageSize
	 *            the page size
	 * @param sort
	 *            the sort
	 * @param dsc
	 *            the dsc
	 * @return the pageable
	 */
	public static Pageable buildPageable(int page, int pageSize, String sort,
			String dsc) {
		if (StringUtil.isNullOrTrimEmptyString(sort)) {
			// A blank or null sort yields an unsorted page request.
			return buildPageable(page, pageSize, new String[0], new int[0]);
		}
		// Columns are split on commas without trimming, so spaces stay inside the property names.
		String[] columnList = sort.split(",");
		int[] directions = new int[columnList.length];
		if (!StringUtil.isNullOrTrimEmptyString(dsc)) {
			String[] tmpdsc = dsc.split(",");
			for (int i = 0; i < tmpdsc.length; i++) {
				// Direction entries beyond the column count are ignored; missing ones stay 0,
				// which means ascending.
				if (i < directions.length) {
					directions[i] = ConvertUtil.toInt(tmpdsc[i]);
				}
			}
		}
		return buildPageable(page, pageSize, columnList, directions);
	}

	/**
	 * New pageable.
	 * 
	 * @param page
	 *            the current page
	 * @param pageSize
	 *            the page size
	 * @param sort
	 *            the sort column
	 * @param dsc
	 *            the order direction;eg. 0->ASC,1->DESC
	 * @return the pageable
	 */
	public static Pageable buildPageable(int page, int pageSize, String[] sort,
			int[] dsc) {
		// Both arrays must have the same length, else EcpRuntimeException; a null array throws
		// NullPointerException.
		if (sort.length != dsc.length) {
			throw new EcpRuntimeException("buildPageable",
					"buildPageable.sort.dsc,sort.length<>dsc.length");
		}
		List<Sort.Order> orderList = new ArrayList<Sort.Order>();
		for (int i = 0; i < sort.length; i++) {
			// Only 0 means ascending; any other value sorts descending. Example: sort "name,code"
			// with dsc "1" orders name DESC, then code ASC.
			Sort.Order order = new Sort.Order(dsc[i] == 0 ? Sort.Direction.ASC
					: Sort.Direction.DESC, sort[i]);
			orderList.add(order);
		}
		Pageable pageable = null;
		// No columns means a PageRequest without Sort rather than one with an empty Sort.
		if (orderList.size() > 0) {
			Sort pagesort = new Sort(orderList);
			pageable = new PageRequest(page, pageSize, pagesort);
		} else {
			pageable = new PageRequest(page, pageSize);
		}
		return pageable;
	}
	
}
