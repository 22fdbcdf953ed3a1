/*
 * Reverses DataEncry's output. decrypt strips the "@length" suffix. groupEncryptedString cuts the
 * body into one slice per key character and transposes the slices back into rows. Each row then
 * has the key's column permutation undone twice, and the joined rows are cut to the recorded
 * length.
 */
package com.syrotro.ecp.security.entity;

public final class DataDecrypt extends DataMatrix {
    private int[] secretMatrix;
    private char[][] groupedSource;
    private String encryText;
    private int contentLength;
    private String encryKey;

    public DataDecrypt(String encryText, String encryKey) {
        this.encryText = encryText;
        this.encryKey = encryKey;
        this.secretMatrix = getDataMatrix(this.encryKey);
    }

    private void groupEncryptedString() {
        int sourceLen = encryText.length();
        int keyLen = encryKey.length();
        char[][] temp = new char[keyLen][sourceLen / keyLen + 1];
        for (int i = 0; i < keyLen; i++) {
            // Slice i runs from i*len/keyLen to (i+1)*len/keyLen, so each slice is one column of
            // the encrypted grid. With body "eol#hl" and a three-character key the slices are
            // "eo", "l#" and "hl".
            temp[i] = encryText.substring(i * sourceLen / keyLen, (i + 1)
                    * sourceLen / keyLen).toCharArray();
        }
        groupedSource = new char[sourceLen / keyLen + 1][keyLen];
        // 形成一个数组
        for (int j = 0; j < sourceLen / keyLen; j++) {
            for (int i = 0; i < keyLen; i++) {
                groupedSource[j][i] = temp[i][j];
            }
        }
    }

    public String decrypt() {
        // content length,read the param then change original String;
        int index = encryText.lastIndexOf("@");
        if (index != -1) {
            contentLength = Integer.parseInt(encryText.substring(index + 1));
            encryText = encryText.substring(0, index);
        }
        groupEncryptedString();

        char[][] temp = new char[groupedSource.length][encryKey.length()];
        for (int i = 0; i < groupedSource.length; i++) {
            for (int j = 0; j < encryKey.length(); j++) {
                temp[i][j] = groupedSource[i][j];
            }
        }
        char[] tmp = new char[encryKey.length()];
        // Each pass inverts row[j] = old[m[j]]. With matrix [2,0,1], row "elh" becomes "lhe" and
        // then "hel", and the rows join to "hello" after the cut.
        for (int i = 0; i < groupedSource.length; i++) {
            for (int j = 0; j < encryKey.length(); j++) {
                tmp[secretMatrix[j]] = temp[i][j];
            }
            for (int j = 0; j < encryKey.length(); j++) {
                groupedSource[i][secretMatrix[j]] = tmp[j];
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < groupedSource.length; j++) {
            for (int i = 0; i < encryKey.length(); i++) {
                sb.append(groupedSource[j][i]);
            }
        }
        return sb.substring(0, contentLength);
    }

}
