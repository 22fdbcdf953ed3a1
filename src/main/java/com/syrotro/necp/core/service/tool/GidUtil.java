package com.syrotro.necp.core.service.tool;

import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gid生成工具类
 */
public final class GidUtil implements IEcpToolLogic {
    /** Gid 格式化字符串. **/
    private static final String FORMAT_ID = "{0}000{1}"; 

    /** 18位ID的中间位. **/
    private static final String RESERVED = "000";

    /** 默认地区. **/
    private static final String DEFAULT_AREA = "0000";

    /** The last maxId handed out, started from the clock in tenths of a second (11 digits). **/
    private static final AtomicLong MAX_ID = new AtomicLong(System.currentTimeMillis() / 100);
    
    /**
     * Gets the new entity id.
     * 
     * @param areaId
     *            the area
     * @param orgId
     *            the org
     * @param topicId
     *            the topic
     * @return the new entity id
     */
    public static long newGid(String areaId, String orgId, String topicId) {
        //格式化ID[maxid]---[regionid]
        String lastFour = areaId;
        // An empty areaId falls back to DEFAULT_AREA, so the id always ends in some area text.
        if(StringUtil.isEmptyString(lastFour)) {
            lastFour = DEFAULT_AREA;
        }

        // 获取DomainID
        long maxId = newMaxId(orgId, topicId);

        // Joins decimal text, not numbers: maxId 42, "000" and area "1234" give "420001234",
        // parsed as 420001234. maxId is not zero-padded, and non-digit area text makes parseLong
        // throw NumberFormatException.
        return Long.parseLong(maxId + RESERVED + lastFour);
    }

    /**
     * Gets the new entity ids.
     * 
     * @param areaId
     *            the area
     * @param orgId
     *            the org
     * @param topicId
     *            the topic
     * @param count
     *            the count
     * @return the new entity ids
     */
    public static long[] newGids(String areaId, String orgId, String topicId, int count) {
        //格式化ID[maxid]---[regionid]
        String lastFour = areaId;
        if(StringUtil.isEmptyString(lastFour)) {
            lastFour = DEFAULT_AREA;
        }

        // 获取DomainID
        long[] maxIds = newMaxIds(orgId, topicId, count);

        String prefix = RESERVED + lastFour;
        // A negative count makes array creation throw NegativeArraySizeException; zero returns an
        // empty array.
        long[] result = new long[count];
        for (int i = 0; i < count; i++) {
            result[i] = Long.parseLong(maxIds[i] + prefix);
        }

        return result;
    }

    /**
     * orgId and topicId are not read; each call takes the next value of one counter, so no two
     * calls in this process return the same id.
     */
    private static long newMaxId(String orgId, String topicId) {
        return MAX_ID.incrementAndGet();
    }

    private static long[] newMaxIds(String orgId, String topicId, int count) {
        long[] result = new long[count];
        for (int i = 0; i < count; i++) {
            result[i] = MAX_ID.incrementAndGet();
        }
        return result;
    }
}
