package com.syrotro.alibaba.fastjson;

import java.io.IOException;

/**
 * Implementations write JSON straight to the given Appendable, so IOException propagates.
 */
public interface JSONStreamAware {

	/**
	 * write JSON string to out
	 */
	void writeJSONString(Appendable out) throws IOException;
}
