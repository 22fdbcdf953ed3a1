/*
 * Encrypts by transposition. groupSourceString pads the text with '#' to whole rows of key length,
 * and changeSourceMatix reorders each row's columns by the key's rank matrix. encry runs that
 * reorder twice, reads the grid column by column, and appends "@" plus the original length.
 */
package com.syrotro.ecp.security.entity;

public final class DataEncry extends DataMatrix {
	private int[] secretMatrix;
	private char[][] groupedSource;
	private String plainText;
	private String encryKey;

	/**
	 * @param plainText
	 * @param encryKey
	 */
	public DataEncry(String plainText, String encryKey) {
		this.plainText = plainText;
		this.encryKey = encryKey;
		this.secretMatrix = getDataMatrix(this.encryKey);
	}

	private void groupSourceString() {
		int sourceLen = plainText.length();
		StringBuilder sb = new StringBuilder(plainText);
		// 分组存储每组的内容
		int keyLen = encryKey.length();
		groupedSource = new char[sourceLen / keyLen + 1][keyLen];
		// 如果不能够正好的分为一组
		if (sourceLen % keyLen != 0) {
			for (int i = 0; i < keyLen - sourceLen % keyLen; i++) {
				sb.append("#");
			}
		}
		sourceLen = sb.length();
		int j = 0;
		for (int i = keyLen; i <= sourceLen; j++) {
			groupedSource[j] = sb.substring(i - keyLen, i).toCharArray();
			i = i + keyLen;
		}
	}

	private void changeSourceMatix() {
		char[][] temp = new char[groupedSource.length][encryKey.length()];
		for (int i = 0; i < groupedSource.length; i++) {
			for (int j = 0; j < encryKey.length(); j++) {
				temp[i][j] = groupedSource[i][j];
			}
		}
		for (int i = 0; i < groupedSource.length; i++) {
			for (int j = 0; j < encryKey.length(); j++) {
				groupedSource[i][j] = temp[i][secretMatrix[j]];
			}
		}
	}

	public String encry() {
		groupSourceString();
		// 旋转两次
		changeSourceMatix();
		changeSourceMatix();
		StringBuilder sb = new StringBuilder();
		// With key "cab" (matrix [2,0,1]), "hello" pads to rows "hel" and "lo#". Two permutations
		// turn these into "elh" and "o#l", and the column read yields "eol#hl@5".
		for (int j = 0; j < encryKey.length(); j++) {
			for (int i = 0; i < groupedSource.length; i++) {
				sb.append(groupedSource[i][j]);
			}
		}
		sb.append("@" + plainText.length());
		return sb.toString();
	}
}
