/*
 * Computes the column-rank permutation of a key that DataEncry and DataDecrypt both use.
 */
package com.syrotro.ecp.security.entity;

import java.util.Arrays;

public class DataMatrix {
    /**
     * @param encryKey
     * @return
     */
    int[] getDataMatrix(String encryKey) {
        // 确定编码、解码矩阵
        char[] sortedKeyChars = encryKey.toCharArray();
        int[] secretMatrix = new int[encryKey.length()];
        boolean[] used = new boolean[encryKey.length()];
        Arrays.sort(sortedKeyChars);
        // Each key character gets the index of its first unused match in the sorted copy, so
        // repeated characters get successive ranks. Key "cab" gives [2,0,1] and "aba" gives
        // [0,2,1].
        for (int i = 0; i < encryKey.length(); i++) {
            for (int j = 0; j < encryKey.length(); j++) {
                if (!used[j] && encryKey.toCharArray()[i] == sortedKeyChars[j]) {
                    secretMatrix[i] = j;
                    used[j] = true;
                    break;
                }
            }
        }
        return secretMatrix;
    }

}
