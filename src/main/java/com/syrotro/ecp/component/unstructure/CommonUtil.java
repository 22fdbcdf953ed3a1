/*
 * Static helpers: building random alphanumeric strings and mapping a file name's extension to a
 * MIME type string.
 */
package com.syrotro.ecp.component.unstructure;

import java.util.Random;

public final class CommonUtil {
	  /** 随机数生成器 */
	  private static Random randGen = null;
	  /** 要生成随机数的字符。 */
	  private static char[] numbersAndLetters = null;

	  /**
	   * 生成一个指定长度的随机字符串
	   *
	   * @param length
	   *            int 字符串长度
	   * @return String 生成的字符串
	   */
	  public static final synchronized String randomString(int length) {
	    // Lengths below 1 give null, not an empty string.
	    if (length < 1) {
	      return null;
	    }
	    // The pool is built lazily; the method's class-level lock covers this first-time setup.
	    if (randGen == null) {
	      randGen = new Random();
	      // The pool holds 72 characters and includes the digits twice, so each digit is picked
	      // with probability 2/72 and each letter with 1/72.
	      numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz" + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
	    }

	    char[] randBuffer = new char[length];
	    for (int i = 0; i < randBuffer.length; i++) {
	      randBuffer[i] = numbersAndLetters[randGen.nextInt(numbersAndLetters.length)];
	    }
	    return new String(randBuffer);
	  }
	  
		/**
		 * Matches by suffix only, so "report.docx" and even "xdoc" give application/msword. txt
		 * maps to text/xml, and unknown endings give "".
		 */
		public static String tranType(String fileName) {
			String result = "";
			String lowerFileName = fileName.toLowerCase();
			if ((lowerFileName.endsWith("doc"))	|| (lowerFileName.endsWith("docx")))
				result = "application/msword";
			else if ((lowerFileName.endsWith("xls")) || (lowerFileName.endsWith("xlsx")))
				result = "application/vnd.ms-excel";
			else if ((lowerFileName.endsWith("ppt")) || (lowerFileName.endsWith("pptx")))
				result = "application/mspowerpoint";
			else if (lowerFileName.endsWith("pdf"))
				result = "application/pdf";
			else if (lowerFileName.endsWith("rtf"))
				result = "application/rtf";
			else if (lowerFileName.endsWith("html"))
				result = "text/html";
			else if ((lowerFileName.endsWith("xml")) || (lowerFileName.endsWith("txt")))
				result = "text/xml";
			return result;
		}
	
	
}
